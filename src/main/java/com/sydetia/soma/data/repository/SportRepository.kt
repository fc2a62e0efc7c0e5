/*
 * Wraps the sport endpoints of SomaApiService: sessions are read through getSport, while creating
 * and deleting both post a JSON object to postSport, distinguished by its "action" field. Every
 * call runs inside safeCall.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.SportResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class SportRepository(private val api: SomaApiService) {

    suspend fun getSessions(): SportResponse = safeCall { api.getSport() }

    suspend fun addSession(
        date: String,
        activityType: String,
        durationMin: Int,
        intensity: String = "medium",
        feeling: Int? = null,
        notes: String? = null,
    ) {
        safeCall {
            api.postSport(buildJsonObject {
                put("action", "create")
                put("date", date)
                put("activity_type", activityType)
                put("duration_min", durationMin)
                put("intensity", intensity)
                // Feeling is clamped to 1..5, so 0 is sent as 1 and 9 as 5. A null feeling or null
                // notes is left out of the body entirely.
                feeling?.let { put("feeling", it.coerceIn(1, 5)) }
                notes?.let { put("notes", it) }
            })
        }
    }

    suspend fun deleteSession(id: Int) {
        safeCall {
            api.postSport(buildJsonObject {
                put("action", "delete")
                put("id", id)
            })
        }
    }
}
