package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.MeResponse
import com.sydetia.soma.data.network.safeCall
import com.sydetia.soma.data.session.SessionManager

class MeRepository(
    private val api: SomaApiService,
    private val sessionManager: SessionManager,
) {

    /**
     * Busca o usuário atual e aplica na sessão via [SessionManager.applyMeResponse].
     * Retorna o [MeResponse] recebido.
     */
    suspend fun refresh(): MeResponse {
        val me = safeCall { api.me() }
        // The session is updated before returning, so once refresh returns the session already
        // reflects this response.
        sessionManager.applyMeResponse(me)
        return me
    }
}
