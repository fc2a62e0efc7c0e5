package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.HydrationResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class HydrationRepository(private val api: SomaApiService) {

    suspend fun getHydration(date: String? = null): HydrationResponse {
        return safeCall { api.getHydration(date) }
    }

    /**
     * Registra um gole/refil. Usa o `buildJsonObject` com keys em
     * snake_case; `container_type` só vai no corpo quando informado.
     */
    suspend fun addEntry(amountMl: Int, containerType: String? = null) {
        val body = buildJsonObject {
            put("amount_ml", amountMl)
            // A null containerType leaves the key out entirely instead of sending a JSON null.
            containerType?.let { put("container_type", it) }
        }
        // The post's response is ignored, so updated totals come only from a later getHydration
        // call.
        safeCall { api.postHydration(body) }
    }
}
