/*
 * Turns journal edits into JSON request bodies and sends them through SomaApiService, running
 * every service call inside safeCall. Reads pass their optional filters through unchanged and
 * return the response objects as they come back. Symptom severities, mood, energy and stress, and
 * notes are all posted to the same postSymptoms endpoint, and each body carries the date plus only
 * its own fields. Illness logs and medication reminders each have a single post endpoint, where an
 * "action" field selects the operation and an "id" names the target record for every action except
 * create. The class keeps no state besides the api reference.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.IllnessResponse
import com.sydetia.soma.data.network.dto.MedicationRemindersResponse
import com.sydetia.soma.data.network.dto.SymptomsResponse
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Repository for all journal-related API calls: symptoms, mood, energy/stress,
 * notes, illness logs, and medication reminders.
 */
class JournalRepository(private val api: SomaApiService) {

    // ── Symptoms ──────────────────────────────────────────────────────────

    suspend fun getSymptoms(from: String? = null, to: String? = null): SymptomsResponse {
        // Both bounds default to null and go to the service as given, so callers may supply
        // either, both or neither.
        return safeCall { api.getSymptoms(from, to) }
    }

    suspend fun saveSymptoms(date: String, severities: Map<String, Int>) {
        safeCall {
            val body = buildJsonObject {
                put("date", date)
                put("symptoms", buildJsonObject {
                    // Each severity is clamped into 1..5 before sending, so 0 goes out as 1 and 7
                    // as 5. Keys are copied as given, and an empty map still sends an empty
                    // symptoms object.
                    severities.forEach { (key, sev) ->
                        put(key, sev.coerceIn(1, 5))
                    }
                })
            }
            api.postSymptoms(body)
        }
    }

    // ── Mood ──────────────────────────────────────────────────────────────

    suspend fun saveMood(date: String, moodKey: String?) {
        safeCall {
            val body = buildJsonObject {
                put("date", date)
                // A null mood leaves mood_key out of the body instead of writing a JSON null, so
                // the body then holds only the date.
                if (moodKey != null) put("mood_key", moodKey)
            }
            api.postSymptoms(body)
        }
    }

    // ── Energy & Stress ───────────────────────────────────────────────────

    suspend fun saveEnergyStress(date: String, energyLevel: Int?, stressLevel: Int?) {
        safeCall {
            val body = buildJsonObject {
                put("date", date)
                // Levels are clamped into 0..10, so -2 is sent as 0 and 14 as 10. A null level
                // omits its key, which lets a caller send just one of the two levels.
                if (energyLevel != null) put("energy_level", energyLevel.coerceIn(0, 10))
                if (stressLevel != null) put("stress_level", stressLevel.coerceIn(0, 10))
            }
            api.postSymptoms(body)
        }
    }

    // ── Notes ─────────────────────────────────────────────────────────────

    suspend fun saveNotes(date: String, notes: String) {
        safeCall {
            val body = buildJsonObject {
                put("date", date)
                // Notes are sent as given, with no trimming or length limit, unlike the clamped
                // numeric fields of the other journal saves.
                put("notes", notes)
            }
            api.postSymptoms(body)
        }
    }

    // ── Illness Logs ──────────────────────────────────────────────────────

    suspend fun getIllnesses(from: String? = null, to: String? = null): IllnessResponse {
        return safeCall { api.getIllness(from, to) }
    }

    suspend fun addIllness(
        startDate: String,
        illnessName: String,
        endDate: String? = null,
        notes: String? = null
    ) {
        safeCall {
            val body = buildJsonObject {
                // The create body carries no id, only the fields of the new log. Optional end date
                // and notes are left out when null.
                put("action", "create")
                put("start_date", startDate)
                put("illness_name", illnessName)
                if (endDate != null) put("end_date", endDate)
                if (notes != null) put("notes", notes)
            }
            api.postIllness(body)
        }
    }

    suspend fun updateIllness(
        id: Int,
        startDate: String,
        illnessName: String,
        endDate: String? = null,
        notes: String? = null
    ) {
        safeCall {
            val body = buildJsonObject {
                // Update resends the required fields along with the id. Because null endDate or
                // notes are omitted rather than written as null, this call has no way to send an
                // explicit null for them.
                put("action", "update")
                put("id", id)
                put("start_date", startDate)
                put("illness_name", illnessName)
                if (endDate != null) put("end_date", endDate)
                if (notes != null) put("notes", notes)
            }
            api.postIllness(body)
        }
    }

    suspend fun deleteIllness(id: Int) {
        safeCall {
            val body = buildJsonObject {
                // Delete sends only the action and the id.
                put("action", "delete")
                put("id", id)
            }
            api.postIllness(body)
        }
    }

    // ── Medications ───────────────────────────────────────────────────────

    suspend fun getReminders(category: String? = null): MedicationRemindersResponse {
        // A null category is passed to the service unchanged.
        return safeCall { api.getMedicationReminders(category) }
    }

    suspend fun addReminder(
        category: String,
        medicationName: String,
        reminderTime: String,
        daysOfWeek: String,
        dosageNotes: String? = null,
        illnessLogId: Int? = null
    ) {
        safeCall {
            val body = buildJsonObject {
                // reminderTime and daysOfWeek are forwarded as plain strings, with no format
                // checks here. dosage_notes and illness_log_id appear only when non-null.
                put("action", "create")
                put("category", category)
                put("medication_name", medicationName)
                put("reminder_time", reminderTime)
                put("days_of_week", daysOfWeek)
                if (dosageNotes != null) put("dosage_notes", dosageNotes)
                if (illnessLogId != null) put("illness_log_id", illnessLogId)
            }
            api.postMedicationReminders(body)
        }
    }

    suspend fun updateReminder(
        id: Int,
        category: String,
        medicationName: String,
        reminderTime: String,
        daysOfWeek: String,
        dosageNotes: String? = null,
        illnessLogId: Int? = null
    ) {
        safeCall {
            val body = buildJsonObject {
                // Like illness updates, this resends every required field with the id, and it
                // drops null optional fields instead of nulling them.
                put("action", "update")
                put("id", id)
                put("category", category)
                put("medication_name", medicationName)
                put("reminder_time", reminderTime)
                put("days_of_week", daysOfWeek)
                if (dosageNotes != null) put("dosage_notes", dosageNotes)
                if (illnessLogId != null) put("illness_log_id", illnessLogId)
            }
            api.postMedicationReminders(body)
        }
    }

    suspend fun deleteReminder(id: Int) {
        safeCall {
            val body = buildJsonObject {
                put("action", "delete")
                put("id", id)
            }
            api.postMedicationReminders(body)
        }
    }

    suspend fun toggleReminder(id: Int, isActive: Boolean) {
        safeCall {
            val body = buildJsonObject {
                put("action", "toggle")
                put("id", id)
                // The active flag is encoded as the number 1 or 0 rather than as a JSON boolean.
                put("is_active", if (isActive) 1 else 0)
            }
            api.postMedicationReminders(body)
        }
    }
}
