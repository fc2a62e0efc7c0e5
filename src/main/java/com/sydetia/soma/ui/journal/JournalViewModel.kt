package com.sydetia.soma.ui.journal

/**
 * Each pair maps a lowercase key to its French label. MOOD_KEYS has the same shape.
 */
val SYMPTOM_KEYS = listOf(
    "cramps" to "Crampes",
    "headache" to "Migraines",
    "back_pain" to "Lombaires",
    "breast_tenderness" to "Poitrine",
    "acne" to "Acné",
    "fatigue" to "Fatigue",
    "nausea" to "Nausées",
    "bloating" to "Ballonnements"
)

val MOOD_KEYS = listOf(
    "happy" to "Heureuse",
    "calm" to "Calme",
    "neutral" to "Neutre",
    "sad" to "Triste",
    "irritable" to "Irritable",
    "anxious" to "Anxieuse"
)
