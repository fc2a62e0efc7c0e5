/*
 * Sends profile changes to the server, each as one JSON object posted through api.profile, with an
 * "action" key naming the operation and its fields beside it. Every method wraps that call in
 * safeCall and then calls meRepository.refresh(), in that order, so the refresh follows the
 * request. The class keeps no state of its own.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.safeCall
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class ProfileRepository(
    private val api: SomaApiService,
    private val meRepository: MeRepository
) {
    suspend fun createProfile(label: String) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "create_profile")
                put("label", label)
            })
        }
        meRepository.refresh()
    }

    suspend fun switchProfile(profileId: Int) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "switch_profile")
                put("profile_id", profileId)
            })
        }
        meRepository.refresh()
    }

    /**
     * Neither length is range-checked here, and trackingMode is sent as given, so the server's
     * checks are the only ones.
     */
    suspend fun updateCycleSettings(
        avgCycleLength: Int,
        avgPeriodLength: Int,
        trackingMode: String
    ) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "update_cycle_settings")
                put("avg_cycle_length", avgCycleLength)
                put("avg_period_length", avgPeriodLength)
                put("tracking_mode", trackingMode)
            })
        }
        meRepository.refresh()
    }

    suspend fun updateNotificationSettings(
        periodReminder: Boolean,
        ovulationReminder: Boolean,
        hydrationReminder: Boolean
    ) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "update_notification_settings")
                put("period_reminder", periodReminder)
                put("ovulation_reminder", ovulationReminder)
                put("hydration_reminder", hydrationReminder)
            })
        }
        meRepository.refresh()
    }

    /**
     * The PIN goes into the body as a JSON string, so leading zeros such as "0123" are kept.
     */
    suspend fun setPin(pin: String) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "set_pin")
                put("pin", pin)
            })
        }
        meRepository.refresh()
    }

    /**
     * The body carries only the action key.
     */
    suspend fun removePin() {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "remove_pin")
            })
        }
        meRepository.refresh()
    }

    suspend fun finishOnboarding(periodDate: String?, goals: List<String>) {
        safeCall {
            api.profile(buildJsonObject {
                put("action", "finish_onboarding")
                // When periodDate is null the key is left out entirely, not sent as JSON null.
                periodDate?.let { put("period_date", it) }

                // Goals are always sent, in list order; an empty list gives [], and
                // listOf("a","b") gives ["a","b"].
                put(
                    "goals",
                    kotlinx.serialization.json.buildJsonArray {
                        for (goal in goals) {
                            add(goal)
                        }
                    }
                )
            })
        }
        meRepository.refresh()
    }
}
