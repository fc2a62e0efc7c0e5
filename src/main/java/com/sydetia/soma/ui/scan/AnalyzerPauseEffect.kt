/*
 * Pauses the wrapped barcode analyzer when the Compose effect is disposed.
 */
package com.sydetia.soma.ui.scan

import androidx.compose.runtime.DisposableEffectResult

class AnalyzerPauseEffect(private val analyzer: BarcodeAnalyzer) : DisposableEffectResult {
    override fun dispose() { analyzer.pause() }
}
