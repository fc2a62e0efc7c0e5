/*
 * Deserializes a symptoms payload into symptom, mood and note collections, each falling back to
 * empty when its field is absent.
 */
package com.sydetia.soma.data.network.dto

import com.sydetia.soma.data.network.NotesMapSerializer
import kotlinx.serialization.Serializable

@Serializable
data class SymptomsResponse(
    val symptoms: List<SymptomEntryDto> = emptyList(),
    val moods: List<MoodEntryDto> = emptyList(),
    @Serializable(with = NotesMapSerializer::class)
    val notes: Map<String, String> = emptyMap(),
)
