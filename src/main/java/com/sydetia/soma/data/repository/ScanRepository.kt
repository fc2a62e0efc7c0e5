package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.OkResponse
import com.sydetia.soma.data.network.dto.ScanHistoryResponse
import com.sydetia.soma.data.network.dto.ScanLookupResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Scan — historique des scans, recherche par code-barres et suppression d'une entrée
 * d'historique via `{action:"delete", id}`.
 */
class ScanRepository(private val api: SomaApiService) {

    /** Historique des scans récents. */
    suspend fun getHistory(): ScanHistoryResponse = safeCall {
        api.getScanHistory()
    }

    /** Recherche par code-barres. */
    suspend fun lookup(barcode: String): ScanLookupResponse = safeCall {
        api.lookupBarcode(barcode)
    }

    /** Supprime une entrée d'historique (`{action:"delete", id}`). */
    suspend fun delete(id: Int) {
        // The explicit type makes safeCall decode the reply as OkResponse. The result is then
        // discarded, so delete returns nothing.
        safeCall<OkResponse> {
            api.postScan(buildJsonObject {
                put("action", "delete")
                // id is written as a JSON number, not a string.
                put("id", id)
            })
        }
    }
}
