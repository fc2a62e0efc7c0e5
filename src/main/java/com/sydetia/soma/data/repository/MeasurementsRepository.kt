/*
 * Sends body-measurement reads, saves and deletes to the API through SomaApiService, wrapping
 * every call in safeCall. Save and delete post to the same endpoint and are told apart by an
 * "action" field. Both are keyed by date, and save adds only the measurement fields that were
 * supplied.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.MeasurementsResponse
import com.sydetia.soma.data.network.dto.OkResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Body measurement operations.
 *
 * Saves and deletes use an action-discriminated body; values left null are
 * omitted from the request.
 */
class MeasurementsRepository(private val api: SomaApiService) {

    suspend fun getMeasurements(): MeasurementsResponse = safeCall { api.getMeasurements() }

    suspend fun save(
        date: String,
        weightKg: Double? = null,
        waistCm: Double? = null,
        hipsCm: Double? = null,
        chestCm: Double? = null,
        thighCm: Double? = null,
        armCm: Double? = null,
    ) {
        safeCall<OkResponse> {
            api.postMeasurements(buildJsonObject {
                put("action", "save")
                put("date", date)
                // Each metric is added only when non-null. A save with just weightKg therefore
                // sends action, date and weight_kg and no other keys, rather than JSON nulls.
                weightKg?.let { put("weight_kg", it) }
                waistCm?.let { put("waist_cm", it) }
                hipsCm?.let { put("hips_cm", it) }
                chestCm?.let { put("chest_cm", it) }
                thighCm?.let { put("thigh_cm", it) }
                armCm?.let { put("arm_cm", it) }
            })
        }
    }

    /**
     * Delete names the entry by date alone, the same key that save uses.
     */
    suspend fun delete(date: String) {
        safeCall<OkResponse> {
            api.postMeasurements(buildJsonObject {
                put("action", "delete")
                put("date", date)
            })
        }
    }
}
