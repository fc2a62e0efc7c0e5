/*
 * Covers the scan screen against the backend's product list. It checks the camera-permission
 * prompt, the history split by category, the product sheets with their risk lines, the not-found
 * error, deletion, and reaching the screen from the Assiette tab with the permission already
 * granted. Barcodes enter through the shown screen's ScanViewModel, which is found in the
 * navigation back stack, so the backend both answers the lookup and records it in the history.
 */
package com.sydetia.soma

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.sydetia.soma.domain.ScanRiskScoreCalculator
import com.sydetia.soma.ui.scan.ScanViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * The scan screen against the stand-in's products. The camera and ML Kit's decoder can't
 * run here, so a barcode goes where BarcodeAnalyzer's callback sends it: the screen's ScanViewModel.lookup.
 */
class ScanTest : SomaTestBase() {
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startMlKit() {
        // Makes sure ML Kit's shared context exists before the scan screen builds its barcode
        // client.
        MlKitContext.initializeIfNeeded(app)
    }

    private fun lookup(barcode: String) = screenViewModel<ScanViewModel>().lookup(barcode)

    /**
     * Builds the expected line with the app's own calculator, so the test follows its scoring
     * rather than fixed numbers. The counts are the product's endocrine disruptors and allergens:
     * the face cream below lists two of each, giving ("d", 2, 2), and the granola has none and
     * two, giving ("b", 0, 2).
     */
    private fun riskLine(grade: String, flags: Int, allergens: Int) =
        ScanRiskScoreCalculator.compute(grade, flags, allergens).let { "Score de risque : ${it.score}/100 · ${it.level.label}" }

    @Test
    fun historyLookupErrorAndDelete() {
        signedUp()
        // A lookup before launch stores this product in the profile's scan history, so the screen
        // opens with one cosmetic entry.
        runBlocking { container.scanRepository.lookup("3761234000026") }
        launch()
        waitForText("Bonjour ")
        rule.onNodeWithContentDescription("Logger un aliment").performClick()
        waitForText("Autorise l'appareil photo pour scanner un code-barres.")
        // Robolectric records the request without granting it, which is why the prompt text stays
        // visible.
        assertEquals(listOf(Manifest.permission.CAMERA), onActivity { shadowOf(it).lastRequestedPermission.requestedPermissions.toList() })
        // The tab shown first lists nothing, because the one stored scan is a cosmetic.
        waitForText("Aucun produit scanné.")
        click("Cosmétique")
        click("Crème hydratante visage")
        waitForText(riskLine("d", 2, 2))
        waitForText("Allergènes : limonene, linalool")
        waitForText("Perturbateurs endocriniens : propylparaben, benzophenone-3")
        click("Fermer")

        // The backend removes any earlier scan of this barcode and stores a new one, so the
        // granola then appears once under Nourriture.
        lookup("3761234000019")
        waitForText(riskLine("b", 0, 2))
        waitForText("Granola avoine et noisettes")
        waitForText("Les Champs Dorés")
        // The image address the backend builds from the barcode is shown as text.
        waitForText("${backend.baseUrl}img/3761234000019.svg")
        waitForText("Note : B")
        waitForText("Allergènes : gluten, fruits à coque")
        waitForText("Perturbateurs endocriniens : aucun")
        waitForText("Ingrédients : Flocons d'avoine 62 %", substring = true)
        click("Fermer")
        click("Nourriture")
        waitForText("Granola avoine et noisettes")

        // An unknown barcode gets a 404 from the backend and stores nothing.
        lookup("0000000000000")
        waitForText("Produit introuvable.")
        click("Fermer")
        assertGone("Produit introuvable.")

        // Deletes the granola from the Nourriture tab; the wait then confirms the backend still
        // holds the cream as the only scan.
        rule.onNodeWithContentDescription("Supprimer").performClick()
        rule.waitUntil(10_000) { runBlocking { container.scanRepository.getHistory() }.products.size == 1 }
        waitForText("Aucun produit scanné.")
        assertGone("Granola avoine et noisettes")
        rule.onNodeWithContentDescription("Retour").performClick()
        waitForText("Bonjour ")
    }

    @Test
    fun withCameraPermissionButNoCameraTheScreenStillWorks() {
        // Granting the permission before launch removes the prompt, and the screen must still list
        // the history and accept lookups without a camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        signedUp()
        launch()
        click("Corps")
        click("Assiette")
        scrollTo("Scanner un produit").performClick()
        waitForText("Aucun produit scanné.")
        assertGone("Autorise l'appareil photo pour scanner un code-barres.")
        lookup("3761234000033")
        // Product 3761234000033 has grade a, no disruptors and no allergens.
        waitForText(riskLine("a", 0, 0))
    }
}
