/*
 * Decodes JSON-encoded string lists stored in ScannedProductDto fields through one shared lenient
 * parser, returning an empty list when a field is null or fails to parse.
 */
@file:JvmName("ScanRepositoryKt")

package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.dto.ScannedProductDto
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Lenient mode also accepts loosely formatted text, such as unquoted strings.
 */
private val lenientJson = Json { ignoreUnknownKeys = true; isLenient = true }

/** Décode la liste JSON encodée ; liste vide si absente ou invalide. */
fun ScannedProductDto.parsedAllergens(): List<String> =
    allergens_json?.let { runCatching { lenientJson.decodeFromString<List<String>>(it) }.getOrNull() }.orEmpty()

/**
 * Uses the same null-or-invalid-to-empty fallback as parsedAllergens, applied to
 * endocrine_disruptors_json.
 */
fun ScannedProductDto.parsedEndocrineFlags(): List<String> =
    endocrine_disruptors_json?.let {
        runCatching { lenientJson.decodeFromString<List<String>>(it) }.getOrNull()
    }.orEmpty()
