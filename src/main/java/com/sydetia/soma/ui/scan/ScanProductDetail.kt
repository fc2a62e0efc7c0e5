/*
 * Holds a scanned product's display fields: the single values are nullable, the two lists are not.
 */
package com.sydetia.soma.ui.scan

internal data class ScanProductDetail(
    val id: Int?,
    val productName: String?,
    val brands: String?,
    val imageUrl: String?,
    val score: String?,
    val allergens: List<String>,
    val endocrineFlags: List<String>,
    val ingredientsText: String?
)
