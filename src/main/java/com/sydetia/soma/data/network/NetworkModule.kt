package com.sydetia.soma.data.network

import android.content.Context
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

/**
 * Composition root du réseau.
 * On instancie manuellement l'OkHttpClient (avec le [PersistentCookieJar]) puis
 * le service Retrofit.
 */
object NetworkModule {

    val json: Json = Json {
        ignoreUnknownKeys = true        // tolère les nouveaux champs côté serveur
        coerceInputValues = true        // null → valeur par défaut
        // Null properties are left out when encoding, and missing nullable fields decode as null.
        explicitNulls = false
    }

    /** The backend's base address (ends with "/"); the system property soma.backend.url overrides it. */
    var baseUrl: String = System.getProperty("soma.backend.url") ?: "https://backend.example/"

    fun provideCookieJar(context: Context): PersistentCookieJar = PersistentCookieJar(context)

    /**
     * All clients must share this one jar instance, or the session cookies they receive are not
     * sent back.
     */
    fun provideOkHttpClient(cookieJar: PersistentCookieJar): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // Journalisation désactivée.
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Each 20-second limit applies separately to connecting, reading and writing. A timeout
        // reaches safeCall as an exception with code 0.
        return OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    fun provideApi(client: OkHttpClient): SomaApiService {
        val contentType = "application/json".toMediaType()
        // Retrofit rejects a base URL that does not end with "/".
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory(contentType))
            .build()
            .create(SomaApiService::class.java)
    }
}
