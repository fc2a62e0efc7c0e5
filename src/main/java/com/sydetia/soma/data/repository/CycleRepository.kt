/*
 * Wraps the cycle-tracking API: getCycle reads one CycleResponse, and every write goes to the
 * single postCycle endpoint as a JSON object whose "action" field picks the operation. Each call
 * runs inside safeCall, so failures are handled however safeCall handles them, and write results
 * are discarded. Null arguments are generally left out of the body; only updateCycle can send an
 * explicit null.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.CycleResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class CycleRepository(private val api: SomaApiService) {

    /**
     * month is passed to api.getCycle unchanged, including null.
     */
    suspend fun getCycle(month: String? = null): CycleResponse =
        safeCall {
            api.getCycle(month)
        }

    suspend fun startPeriod(date: String) {
        safeCall {
            api.postCycle(buildJsonObject { put("action", "start_period"); put("date", date) })
        }
    }

    suspend fun endPeriod(date: String) {
        safeCall {
            api.postCycle(buildJsonObject { put("action", "end_period"); put("date", date) })
        }
    }

    suspend fun addCycle(startDate: String, endDate: String?) {
        safeCall {
            api.postCycle(buildJsonObject {
                put("action", "add_cycle")
                put("start_date", startDate)
                // A null endDate means no end_date key is sent at all.
                if (endDate != null) put("end_date", endDate)
            })
        }
    }

    /**
     * clearEndDate takes precedence: when it is true, any endDate given is ignored and end_date
     * goes out as null. A null startDate or endDate leaves that key out.
     */
    suspend fun updateCycle(id: Int, startDate: String?, endDate: String?, clearEndDate: Boolean = false) {
        safeCall {
            api.postCycle(buildJsonObject {
                put("action", "update_cycle")
                put("id", id)
                if (startDate != null) put("start_date", startDate)
                // An explicit JSON null tells the server to remove the end date
                if (clearEndDate) put("end_date", JsonNull)
                else if (endDate != null) put("end_date", endDate)
            })
        }
    }

    suspend fun deleteCycle(id: Int) {
        safeCall {
            api.postCycle(buildJsonObject { put("action", "delete_cycle"); put("id", id) })
        }
    }

    /**
     * Only date is required. For example, logDay(date, flowLevel = x) sends just action, date and
     * flow_level. basalTemperature is written as a JSON number and the other fields as strings.
     */
    suspend fun logDay(
        date: String,
        flowLevel: String? = null,
        cervicalMucus: String? = null,
        cervixFirmness: String? = null,
        cervixOpening: String? = null,
        ovulationTestResult: String? = null,
        basalTemperature: Double? = null,
        pregnancyTestResult: String? = null,
        notes: String? = null,
    ) {
        safeCall {
            api.postCycle(buildJsonObject {
                put("action", "log_day")
                put("date", date)
                flowLevel?.let { put("flow_level", it) }
                cervicalMucus?.let { put("cervical_mucus", it) }
                cervixFirmness?.let { put("cervix_firmness", it) }
                cervixOpening?.let { put("cervix_opening", it) }
                ovulationTestResult?.let { put("ovulation_test_result", it) }
                basalTemperature?.let { put("basal_temperature", it) }
                pregnancyTestResult?.let { put("pregnancy_test_result", it) }
                notes?.let { put("notes", it) }
            })
        }
    }
}
