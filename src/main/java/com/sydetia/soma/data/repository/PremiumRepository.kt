package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.NetworkModule
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.ApiErrorBody
import com.sydetia.soma.data.network.dto.PremiumResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Premium — statut, achat et gestion de l'abonnement. Les endpoints checkout et portail de
 * facturation répondent par une **redirection** vers Stripe et non par un JSON — donc
 * **pas de `safeCall`** pour ces deux endpoints : il faut le client OkHttp brut +
 * `followRedirects(false)`, et lire le header `Location`.
 */
class PremiumRepository(
    private val api: SomaApiService,
    private val okHttpClient: OkHttpClient,
) {
    /**
     * Extra fields in an error body are ignored, so only the error field has to match
     * ApiErrorBody.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Client clone HORS boucle 302, réutilisant le pool/les timeouts d'[okHttpClient]. */
    private val noRedirectClient = okHttpClient.newBuilder().followRedirects(false).build()

    suspend fun getPremiumInfo(): PremiumResponse = safeCall { api.getPremium() }

    // ── Achat / gestion (302 + Location) ─────────────────────────────────────

    /** Retourne l'URL de la page de paiement Stripe pour le `plan` demandé. */
    suspend fun startCheckout(plan: String): String = withContext(Dispatchers.IO) {
        val body = FormBody.Builder().add("plan", plan).build()
        val request = Request.Builder().url(NetworkModule.baseUrl + "api/checkout.php")
            .post(body)
            .build()
        // execute() blocks the thread, which is why both callers wrap this in Dispatchers.IO.
        followRedirectUrl(request)
    }

    /** Retourne l'URL du portail de facturation Stripe. */
    suspend fun openBillingPortal(): String = withContext(Dispatchers.IO) {
        // post() requires a body, so an empty form is sent.
        val body = FormBody.Builder().build()
        val request = Request.Builder().url(NetworkModule.baseUrl + "api/billing-portal.php")
            .post(body)
            .build()
        followRedirectUrl(request)
    }

    /**
     * Exécute la requête sans suivre la redirection et renvoie la cible du `Location`.
     * Hors réponse 3xx, lève une [SomaApiException] avec le message d'erreur du back-end.
     */
    internal fun followRedirectUrl(request: Request): String = noRedirectClient.newCall(request).execute().use { response ->
        if (response.code in 300..399) {
            // A 3xx reply without a Location header still fails with its status code, so callers
            // never get an empty URL.
            response.header("Location") ?: throw SomaApiException("Redirection Stripe invalide.", response.code)
        } else {
            val bodyText = response.body?.string().orEmpty()
            // The body may be empty or not JSON. A decode failure becomes null, so the generic
            // message with the status code is used instead of a serialization error.
            val errorBody = runCatching { json.decodeFromString<ApiErrorBody>(bodyText) }.getOrNull()
            throw SomaApiException(errorBody?.error ?: "Erreur Stripe (${response.code}).", response.code)
        }
    }

}
