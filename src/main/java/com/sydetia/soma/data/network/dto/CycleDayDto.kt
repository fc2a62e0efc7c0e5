/*
 * Holds one logged cycle day as serializable data, with the profile, date and each reading kept as
 * optional values.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Property names are used unchanged as serialized keys, and the null defaults let any absent key
 * decode as null.
 */
@Serializable
data class CycleDayDto(
    val id: Int? = null,
    val profile_id: Int? = null,
    val log_date: String? = null,
    val flow_level: String? = null,
    val cervical_mucus: String? = null,
    val cervix_firmness: String? = null,
    val cervix_opening: String? = null,
    val ovulation_test_result: String? = null,
    val basal_temperature: String? = null,
    val pregnancy_test_result: String? = null,
    val notes: String? = null
)
