package com.sydetia.soma

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelStore
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.sydetia.soma.domain.ScanRiskScoreCalculator
import com.sydetia.soma.ui.scan.ScanViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Job 13: the scan screen, its lookup, detail with risk score, history and delete. */
class ScanTest : SomaTestBase() {
    /** The scan screen's own view model: what the barcode analyzer's callback calls. */
    private fun screenViewModel(): ScanViewModel {
        lateinit var found: ScanViewModel
        onActivity { activity ->
            val stores = activity.viewModelStore.keys().mapNotNull { activity.viewModelStore[it] }.single { it.javaClass.simpleName == "NavControllerViewModel" }
                .let { nav -> nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *> }
            found = stores.values.filterIsInstance<ViewModelStore>().flatMap { s -> s.keys().mapNotNull { s[it] } }.filterIsInstance<ScanViewModel>().single()
        }
        return found
    }

    @Test
    fun lookupShowsDetailWithRiskScoreErrorAndDeleteFromHistory() {
        MlKitContext.initializeIfNeeded(ApplicationProvider.getApplicationContext())
        signedUp()
        earlierLaunch { _, _ -> container.scanRepository.lookup("3761234000026") }
        launch()
        waitForText("Bonjour ")
        rule.onNodeWithContentDescription("Logger un aliment").performClick()
        waitForText("Aucun produit scanné.")
        click("Cosmétique")
        click("Crème hydratante visage")
        val cream = ScanRiskScoreCalculator.compute("d", 2, 2)
        waitForText("Score de risque : ${cream.score}/100 · ${cream.level.label}")
        waitForText("Perturbateurs endocriniens : propylparaben, benzophenone-3")
        click("Fermer")

        onActivity { screenViewModel().lookup("3761234000019") }
        val granola = ScanRiskScoreCalculator.compute("b", 0, 2)
        waitForText("Granola avoine et noisettes")
        waitForText("Score de risque : ${granola.score}/100 · ${granola.level.label}")
        waitForText("Allergènes : gluten, fruits à coque")
        click("Fermer")

        onActivity { screenViewModel().lookup("0000000000000") }
        waitForText("Produit introuvable.")
        click("Fermer")

        click("Cosmétique")
        rule.onNodeWithContentDescription("Supprimer").performClick()
        waitForText("Aucun produit scanné.")
        assertEquals(listOf("3761234000019"), runBlocking { container.scanRepository.getHistory() }.products.map { it.barcode })
        rule.onNodeWithContentDescription("Retour").performClick()
        waitForText("Bonjour ")
    }
}
