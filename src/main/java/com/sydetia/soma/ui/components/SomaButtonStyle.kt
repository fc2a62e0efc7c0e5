/*
 * Lists the five visual variants a button can be styled with.
 */
package com.sydetia.soma.ui.components

enum class SomaButtonStyle { Primary, Dark, Light, Outline, Dashed }
