/*
 * Passes CameraX frames to an ML Kit barcode scanner and hands the first decoded raw value to a
 * callback. A volatile paused flag is shared between the frame path and the scanner's success
 * listener. Once a value is reported, every later frame is dropped until resume is called, and
 * pause has the same effect from outside.
 */
package com.sydetia.soma.ui.scan

import android.annotation.SuppressLint
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(
    private val onBarcodeDetected: (String) -> Unit
) : ImageAnalysis.Analyzer {

    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E,
                Barcode.FORMAT_CODE_128
            )
            .build()
    )

    /**
     * Written by pause, resume and the success listener, and read on the analysis thread, so it is
     * volatile.
     */
    @Volatile
    private var paused = false

    fun pause() { paused = true }
    fun resume() { paused = false }

    /** Releases the scanner's detector; the analyzer is not used again after this. */
    fun close() = scanner.close()

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Each frame must be closed on every path, or CameraX delivers no further frames.
        if (mediaImage == null || paused) {
            imageProxy.close()
            return
        }
        val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
        // The proxy stays open until the task finishes, and is closed in the complete listener
        // whether detection succeeded or failed.
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                val value = barcodes.firstOrNull()?.rawValue ?: return@addOnSuccessListener
                // Report only the first barcode until the analyzer is resumed.
                if (paused) return@addOnSuccessListener
                // Set before the callback so that frames already in flight cannot report a second
                // value.
                paused = true
                onBarcodeDetected(value)
            }
            .addOnCompleteListener { imageProxy.close() }
    }
}
