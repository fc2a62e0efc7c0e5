package com.sydetia.soma.data.network

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Un [CookieJar] qui persiste les cookies.
 *
 * Stockage chiffré via EncryptedSharedPreferences (clé AES256 gérée par Android
 * Keystore). Thread-safe (synchronized).
 */
class PersistentCookieJar(context: Context) : CookieJar {

    /**
     * Building the jar performs Keystore and disk work here, before init runs loadFromDisk.
     */
    private val prefs: SharedPreferences = run {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "soma_cookie_store",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    private val json = Json { ignoreUnknownKeys = true }

    // Cache en mémoire : hôte -> liste de cookies encore valides.
    private val cookieStore: MutableMap<String, MutableList<Cookie>> = mutableMapOf()

    /**
     * Properties initialise in declaration order, so prefs, json and cookieStore must stay above
     * this block.
     */
    init {
        loadFromDisk()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // An empty list skips the disk write.
        if (cookies.isEmpty()) return
        val host = url.host
        val current = cookieStore.getOrPut(host) { mutableListOf() }
        // A new cookie that is already expired still removes the stored one with the same name and
        // path. That is how a server's Max-Age=0 deletes a cookie.
        cookies.forEach { newCookie ->
            // Remplace un cookie portant le même nom/chemin.
            current.removeAll { it.name == newCookie.name && it.path == newCookie.path }
            // Ne garde pas les cookies déjà expirés (empêche la réinjection ultérieure).
            if (newCookie.expiresAt > System.currentTimeMillis()) {
                current.add(newCookie)
            }
        }
        // Every save rewrites the whole store. apply() writes asynchronously.
        persistToDisk()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        val host = url.host
        // Lookup uses the exact request host, so cookies filed under another host are never
        // offered here.
        val current = cookieStore[host] ?: return emptyList()

        // Retire les cookies expirés.
        val valid = current.filter { it.expiresAt > now }
        // Disk is written only when something expired.
        if (valid.size != current.size) {
            cookieStore[host] = valid.toMutableList()
            persistToDisk()
        }

        // Ne renvoie que les cookies qui correspondent à l'URL demandée.
        return valid.filter { it.matches(url) }
    }

    /** Vide tous les cookies. */
    @Synchronized
    fun clear() {
        cookieStore.clear()
        // This clears the entire preferences file, not only KEY_COOKIES.
        prefs.edit().clear().apply()
    }

    /** Indique si une session (ou un cookie « remember me ») est présent. */
    @Synchronized
    fun hasSessionCookie(): Boolean =
        cookieStore.values.flatten().any { it.name == "soma_session" || it.name == "soma_remember" }

    // region Sérialisation

    private fun persistToDisk() {
        // Each cookie keeps the host it is filed under, so a reload files it there again.
        val serializable = cookieStore.flatMap { (host, cookies) -> cookies.map { it.toSerializable(host) } }
        prefs.edit().putString(KEY_COOKIES, json.encodeToString(serializable)).apply()
    }

    private fun loadFromDisk() {
        val raw = prefs.getString(KEY_COOKIES, null) ?: return
        // Corrupt JSON leaves the store empty instead of failing construction.
        val restored = runCatching { json.decodeFromString<List<SerializableCookie>>(raw) }
            .getOrNull() ?: return
        // Entries for which toCookie returns null are skipped.
        restored.forEach { sc ->
            sc.toCookie()?.let { cookie ->
                cookieStore.getOrPut(sc.host ?: sc.domain) { mutableListOf() }.add(cookie)
            }
        }
    }

    companion object {
        private const val KEY_COOKIES = "cookies_json"
    }

    // endregion
}

private fun Cookie.toSerializable(host: String): SerializableCookie = SerializableCookie(
    host = host,
    name = name,
    value = value,
    domain = domain,
    path = path,
    expiresAt = expiresAt,
    secure = secure,
    httpOnly = httpOnly,
    hostOnly = hostOnly,
)
