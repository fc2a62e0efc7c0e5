/*
 * Wraps one StepsDto under a required steps key; decoding fails when that key is missing.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StepsResponse(val steps: StepsDto)
