package com.sydetia.soma.data.network

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonTransformingSerializer

/**
 * `notes` est attendu comme un objet JSON ({"YYYY-MM-DD": "note"}).
 * Un tableau JSON reçu à la place est normalisé en objet vide.
 */
object NotesMapSerializer : JsonTransformingSerializer<Map<String, String>>(
    MapSerializer(String.serializer(), String.serializer()),
) {
    /**
     * Same rule as for cycle_days: only a JSON array becomes an empty object, and a non-empty
     * array is dropped too.
     */
    override fun transformDeserialize(element: JsonElement): JsonElement =
        if (element is JsonArray) JsonObject(emptyMap()) else element
}
