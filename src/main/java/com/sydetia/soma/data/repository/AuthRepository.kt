/*
 * Sends each auth action to the API as a JSON body with an "action" field through safeCall, then
 * updates local state: it refreshes the current user after login or register, marks the PIN
 * unlocked after verification and clears the session on logout.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.AuthLoginResponse
import com.sydetia.soma.data.network.safeCall
import com.sydetia.soma.data.session.SessionManager
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AuthRepository(
    private val api: SomaApiService,
    private val sessionManager: SessionManager,
    private val meRepository: MeRepository,
) {
    /**
     * The refresh runs only after safeCall returns, so a call that throws leaves user state
     * untouched; the response is returned once the refresh finishes.
     */
    suspend fun login(email: String, password: String, remember: Boolean): AuthLoginResponse {
        val response = safeCall {
            api.auth(buildJsonObject {
                put("action", "login")
                put("email", email)
                put("password", password)
                put("remember", remember)
            })
        }
        // Refresh the current user's state before returning.
        meRepository.refresh()
        return response
    }

    suspend fun register(email: String, password: String, passwordConfirm: String, username: String?) {
        safeCall {
            api.auth(buildJsonObject {
                put("action", "register")
                put("email", email)
                put("password", password)
                put("password_confirm", passwordConfirm)
                // Username is optional; when null the key is left out of the body rather than sent
                // as JSON null.
                if (username != null) put("username", username)
            })
        }
        meRepository.refresh()
    }

    suspend fun verifyPin(pin: String) {
        safeCall {
            api.auth(buildJsonObject {
                put("action", "pin_verify")
                put("pin", pin)
            })
        }
        // Reached only when the verify call returns without throwing, so the session is unlocked
        // only after a normal return.
        sessionManager.markPinUnlocked()
    }

    /** Best-effort server logout; the local session is always cleared. */
    suspend fun logout() {
        runCatching {
            safeCall {
                api.auth(buildJsonObject { put("action", "logout") })
            }
        }
        sessionManager.clear()
    }
}
