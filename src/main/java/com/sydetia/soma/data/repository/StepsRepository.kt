/*
 * Reads step counts through getSteps, passing the optional date as given, and saves a count by
 * posting date, steps and source as JSON, with source defaulting to "manual". Both calls run
 * inside safeCall.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.StepsResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class StepsRepository(private val api: SomaApiService) {

    suspend fun getSteps(date: String? = null): StepsResponse? = safeCall { api.getSteps(date) }

    suspend fun saveSteps(date: String, steps: Int, source: String = "manual") {
        safeCall {
            api.postSteps(buildJsonObject {
                put("date", date)
                put("steps", steps)
                put("source", source)
            })
        }
    }
}
