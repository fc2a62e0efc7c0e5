/*
 * Reads nutrition data and posts meal and craving changes through SomaApiService, wrapping each
 * call in safeCall. Every write goes to the same postNutrition endpoint as a JSON object whose
 * "action" field selects meal, craving, delete_meal or delete_craving. The reply is read as
 * OkResponse and discarded, so the write methods return nothing.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.NutritionResponse
import com.sydetia.soma.data.network.dto.OkResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Nutrition-page operations: meals and cravings, posted with an
 * action-discriminated body.
 */
class NutritionRepository(private val api: SomaApiService) {

    suspend fun getNutrition(): NutritionResponse =
        safeCall { api.getNutrition() }

    suspend fun addMeal(
        mealType: String,
        description: String,
        loggedAt: String? = null,
    ) {
        safeCall<OkResponse> {
            api.postNutrition(buildJsonObject {
                put("action", "meal")
                put("meal_type", mealType)
                put("description", description)
                // logged_at is sent only when given; when it is null the key is left out of the
                // body.
                loggedAt?.let { put("logged_at", it) }
            })
        }
    }

    suspend fun addCraving(
        cravingType: String,
        date: String? = null,
        notes: String? = null,
    ) {
        safeCall<OkResponse> {
            api.postNutrition(buildJsonObject {
                put("action", "craving")
                put("craving_type", cravingType)
                // date and notes are each optional and left out when null. A call with only
                // cravingType posts just action and craving_type.
                date?.let { put("date", it) }
                notes?.let { put("notes", it) }
            })
        }
    }

    suspend fun deleteMeal(id: Int) {
        safeCall<OkResponse> {
            api.postNutrition(buildJsonObject {
                put("action", "delete_meal")
                // Deletes target an entry by numeric id, while the add calls send no id.
                put("id", id)
            })
        }
    }

    suspend fun deleteCraving(id: Int) {
        safeCall<OkResponse> {
            api.postNutrition(buildJsonObject {
                put("action", "delete_craving")
                put("id", id)
            })
        }
    }
}
