/*
 * Carries one scanned-product record for network serialization; property names are the serialized
 * keys by default.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, profile_id, barcode, category or scanned_at is missing; the other fields
 * fall back to null.
 */
@Serializable
data class ScannedProductDto(
    val id: Int,
    val profile_id: Int,
    val barcode: String,
    val product_name: String? = null,
    val category: String,
    val score: String? = null,
    val endocrine_disruptors_json: String? = null,
    val allergens_json: String? = null,
    val ingredients_text: String? = null,
    val brands: String? = null,
    val image_url: String? = null,
    val scanned_at: String
)
