package com.sydetia.soma.data.network

import com.sydetia.soma.data.network.dto.ApiErrorBody
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import retrofit2.Response

private val errorJson = Json { ignoreUnknownKeys = true }

/**
 * Execute une requête Retrofit et renvoie le corps de la réponse, ou lève une
 * [SomaApiException] en cas d'erreur HTTP/réseau.
 */
suspend fun <T> safeCall(block: suspend () -> Response<T>): T {
    // A SomaApiException thrown inside the block is rethrown unchanged, so the generic catch below
    // never replaces its status code with 0.
    val response = try {
        block()
    } catch (e: SomaApiException) {
        throw e
    } catch (e: CancellationException) {
        // A cancelled caller stops here instead of seeing a network error.
        throw e
    } catch (e: Exception) {
        // Code 0 marks a failure with no HTTP response, such as a connection error, a timeout or a
        // conversion error.
        throw SomaApiException(e.message ?: "Erreur réseau.", 0)
    }

    if (response.isSuccessful) {
        return response.body()
            ?: throw SomaApiException("Réponse vide du serveur.", response.code())
    }

    // An unparsable error body gives null, so the message falls back to the one carrying the
    // status code.
    val message = response.errorBody()?.string()?.let { body ->
        runCatching { errorJson.decodeFromString<ApiErrorBody>(body).error }.getOrNull()
    }
    throw SomaApiException(
        message ?: "Erreur serveur (${response.code()}).",
        response.code(),
    )
}
