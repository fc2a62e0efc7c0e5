package com.sydetia.soma.data.network

import com.sydetia.soma.data.network.dto.CycleDayDto
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * `cycle_days` est attendu comme un objet JSON ({"YYYY-MM-DD": {...}}).
 * Un tableau JSON reçu à la place est normalisé en objet vide.
 */
object CycleDaysMapSerializer : JsonTransformingSerializer<Map<String, CycleDayDto>>(
    MapSerializer(String.serializer(), CycleDayDto.serializer()),
) {
    /**
     * Only a JSON array is replaced, and a non-empty array loses its content too. Objects and
     * every other element pass through unchanged.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement =
        if (element is JsonArray) JsonObject(emptyMap()) else element
}
