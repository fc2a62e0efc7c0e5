package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Decoding requires barcode and category, while any other missing JSON key falls back to null or
 * an empty list; property names must match the JSON keys exactly.
 */
@Serializable
data class ScanLookupResponse(
    val barcode: String,
    val category: String,
    val product_name: String? = null,
    val brands: String? = null,
    val image_url: String? = null,
    val score: String? = null,
    val allergens: List<String> = emptyList(),
    val endocrine_flags: List<String> = emptyList(),
    val ingredients_text: String? = null,
)
