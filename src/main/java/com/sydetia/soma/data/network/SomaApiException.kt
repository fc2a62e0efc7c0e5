package com.sydetia.soma.data.network

/**
 * Error carrying the HTTP status code of a backend response.
 *
 * [httpCode] lets callers branch on status: 401 = unauthorized,
 * 423 = PIN locked.
 */
class SomaApiException(
    message: String,
    val httpCode: Int,
) : Exception(message) {
    /**
     * Both checks compare the exact code, so any other status leaves both false.
     */
    val isUnauthorized: Boolean get() = httpCode == 401
    val isPinLocked: Boolean get() = httpCode == 423
}
