package com.sydetia.soma.data.network

import kotlinx.serialization.Serializable
import okhttp3.Cookie

@Serializable
internal data class SerializableCookie(
    val name: String,
    val value: String,
    val domain: String,
    val path: String,
    val expiresAt: Long,
    val secure: Boolean,
    val httpOnly: Boolean,
    val hostOnly: Boolean,
    /** The request host the jar files the cookie under; null in stores written before it was kept. */
    val host: String? = null,
) {
    /**
     * Returns null instead of throwing when the builder rejects a stored field; hostOnlyDomain
     * keeps the host-only flag across the round trip.
     */
    fun toCookie(): Cookie? = runCatching {
        Cookie.Builder()
            .name(name)
            .value(value)
            .path(path)
            .expiresAt(expiresAt)
            .let { if (hostOnly) it.hostOnlyDomain(domain) else it.domain(domain) }
            .let { if (secure) it.secure() else it }
            .let { if (httpOnly) it.httpOnly() else it }
            .build()
    }.getOrNull()
}
