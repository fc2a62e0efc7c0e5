/*
 * Declares the backend's HTTP endpoints for Retrofit, which generates the implementation; each
 * resource is one PHP script under api/, read with GET and written with POST. Reads return typed
 * DTOs, sometimes narrowed by optional query parameters, while every write sends an untyped
 * JsonObject and gets back an OkResponse. Because each method returns retrofit2.Response, a
 * non-2xx status does not throw: callers must check isSuccessful or code(), for example 401 or
 * 423, themselves, while transport failures still throw from the suspend call.
 */
package com.sydetia.soma.data.network

import com.sydetia.soma.data.network.dto.AuthLoginResponse
import com.sydetia.soma.data.network.dto.CycleResponse
import com.sydetia.soma.data.network.dto.GuideArticleResponse
import com.sydetia.soma.data.network.dto.GuideListResponse
import com.sydetia.soma.data.network.dto.HydrationResponse
import com.sydetia.soma.data.network.dto.IllnessResponse
import com.sydetia.soma.data.network.dto.MeResponse
import com.sydetia.soma.data.network.dto.MeasurementsResponse
import com.sydetia.soma.data.network.dto.MedicationRemindersResponse
import com.sydetia.soma.data.network.dto.NutritionResponse
import com.sydetia.soma.data.network.dto.OkResponse
import com.sydetia.soma.data.network.dto.PremiumResponse
import com.sydetia.soma.data.network.dto.ScanHistoryResponse
import com.sydetia.soma.data.network.dto.ScanLookupResponse
import com.sydetia.soma.data.network.dto.SportResponse
import com.sydetia.soma.data.network.dto.StepsResponse
import com.sydetia.soma.data.network.dto.SymptomsResponse
import kotlinx.serialization.json.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL, keeping any
 * path segment that URL ends with.
 */
interface SomaApiService {

    // AUTH
    @POST("api/auth.php")
    suspend fun auth(@Body body: JsonObject): Response<AuthLoginResponse>

    // PROFILE
    @GET("api/me.php")
    suspend fun me(): Response<MeResponse>

    /**
     * The body is a free-form JsonObject, so field names and types are not checked at compile
     * time; the caller must build what the script expects.
     */
    @POST("api/profile.php")
    suspend fun profile(@Body body: JsonObject): Response<OkResponse>

    // SYMPTOMS
    @GET("api/symptoms.php")
    suspend fun getSymptoms(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
    ): Response<SymptomsResponse>

    /**
     * Shares api/symptoms.php with getSymptoms, and only the HTTP method separates reading from
     * writing. For the GET, Retrofit leaves a null from or to out of the query string entirely
     * rather than sending it empty.
     */
    @POST("api/symptoms.php")
    suspend fun postSymptoms(@Body body: JsonObject): Response<OkResponse>

    // ILLNESS
    @GET("api/illness.php")
    suspend fun getIllness(
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
    ): Response<IllnessResponse>

    @POST("api/illness.php")
    suspend fun postIllness(@Body body: JsonObject): Response<OkResponse>

    // HYDRATION
    @GET("api/hydration.php")
    suspend fun getHydration(
        @Query("date") date: String? = null,
    ): Response<HydrationResponse>

    @POST("api/hydration.php")
    suspend fun postHydration(@Body body: JsonObject): Response<OkResponse>

    // SPORT
    @GET("api/sport.php")
    suspend fun getSport(): Response<SportResponse>

    @POST("api/sport.php")
    suspend fun postSport(@Body body: JsonObject): Response<OkResponse>

    // NUTRITION
    @GET("api/nutrition.php")
    suspend fun getNutrition(): Response<NutritionResponse>

    @POST("api/nutrition.php")
    suspend fun postNutrition(@Body body: JsonObject): Response<OkResponse>

    // MEASUREMENTS
    @GET("api/measurements.php")
    suspend fun getMeasurements(): Response<MeasurementsResponse>

    @POST("api/measurements.php")
    suspend fun postMeasurements(@Body body: JsonObject): Response<OkResponse>

    // STEPS
    @GET("api/steps.php")
    suspend fun getSteps(
        @Query("date") date: String? = null,
    ): Response<StepsResponse>

    @POST("api/steps.php")
    suspend fun postSteps(@Body body: JsonObject): Response<OkResponse>

    // MEDICATION REMINDERS
    @GET("api/medication-reminders.php")
    suspend fun getMedicationReminders(
        @Query("category") category: String? = null,
    ): Response<MedicationRemindersResponse>

    @POST("api/medication-reminders.php")
    suspend fun postMedicationReminders(@Body body: JsonObject): Response<OkResponse>

    // CYCLE
    @GET("api/cycle.php")
    suspend fun getCycle(
        @Query("month") month: String? = null,
    ): Response<CycleResponse>

    @POST("api/cycle.php")
    suspend fun postCycle(@Body body: JsonObject): Response<OkResponse>

    // SCAN / BARCODE
    @GET("api/scan.php")
    suspend fun lookupBarcode(@Query("barcode") barcode: String): Response<ScanLookupResponse>

    /**
     * Uses the same script and method as lookupBarcode, so the server can tell the two reads apart
     * only by whether a barcode query parameter is present; this call sends no parameters at all.
     */
    @GET("api/scan.php")
    suspend fun getScanHistory(): Response<ScanHistoryResponse>

    /**
     * Writes to the same scan script as the two reads above, with the JsonObject body as its only
     * input.
     */
    @POST("api/scan.php")
    suspend fun postScan(@Body body: JsonObject): Response<OkResponse>

    // PREMIUM
    @GET("api/premium.php")
    suspend fun getPremium(): Response<PremiumResponse>

    // GUIDE
    @GET("api/guide.php")
    suspend fun getGuideList(): Response<GuideListResponse>

    /**
     * Uses the same path as getGuideList; the slug query parameter is what selects a single
     * article instead of the list. Unlike the optional filters elsewhere, slug is non-null, so it
     * is always sent.
     */
    @GET("api/guide.php")
    suspend fun getGuideArticle(@Query("slug") slug: String): Response<GuideArticleResponse>
}
