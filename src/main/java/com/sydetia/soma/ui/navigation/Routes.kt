package com.sydetia.soma.ui.navigation

object Routes {
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val ONBOARDING = "onboarding"
    const val DASHBOARD = "dashboard"
    const val CALENDAR = "calendar"
    const val JOURNAL = "journal"
    const val CORPS = "corps"
    const val MOI = "moi"
    const val GUIDE = "guide"
    /**
     * {slug} is a path argument. Build concrete routes with guideArticle.
     */
    const val GUIDE_ARTICLE = "guide_article/{slug}"
    const val PREMIUM = "premium"

    /** Écran de saisie du PIN. */
    const val PIN_LOCK = "pin_lock"

    /** Écran scanner QR. */
    const val SCAN = "scan"

    /** Onglets exposés dans la barre du bas. */
    val bottomTabs = listOf(DASHBOARD, CALENDAR, JOURNAL, CORPS, MOI)

    /**
     * Example: "cycle" gives "guide_article/cycle". The slug is inserted unchanged.
     */
    fun guideArticle(slug: String) = "guide_article/$slug"
}
