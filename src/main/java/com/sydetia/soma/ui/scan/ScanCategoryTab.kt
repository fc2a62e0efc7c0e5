/*
 * Lists the scan category tabs, each with its French display label.
 */
package com.sydetia.soma.ui.scan

internal enum class ScanCategoryTab(val label: String) {
    FOOD(label = "Nourriture"),
    DRINK(label = "Boissons"),
    COSMETIC(label = "Cosmétique"),
    SUPPLEMENT(label = "Compl. alimentaire"),
    OTHER(label = "Autre")
}
