/*
 * Keeps the staff palette in Compose snapshot state; useLight and useDark rewrite all nine state
 * colors together, recomposing any reader. Many lowercase getters are synonyms over the same
 * state, for instance gold, accent and primaryContainer all read Gold, so changing one state color
 * moves every alias of it. inkFixed, Green and blue stay constant in both modes.
 */
package com.solbenor.android.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** Staff renkleri — light/dark geçişi için mutableStateOf. */
object StaffColors {
    var Gold by mutableStateOf(Color(0xFFB4872E))
    var GoldDark by mutableStateOf(Color(0xFF96701F))
    var Red by mutableStateOf(Color(0xFFEF3030))
    var Ink by mutableStateOf(Color(0xFF0B1220))
    var Muted by mutableStateOf(Color(0xFF68758A))
    var Line by mutableStateOf(Color(0xFFE2E8F0))
    var Bg by mutableStateOf(Color(0xFFF6F7F9))
    var Card by mutableStateOf(Color(0xFFFFFFFF))
    var Success by mutableStateOf(Color(0xFF0F766E))
    /**
     * Renamed getters avoid JVM signature clashes between pairs such as gold and Gold.
     */
    @get:JvmName("goldAlias") val gold get() = Gold
    @get:JvmName("redAlias") val red get() = Red
    @get:JvmName("inkAlias") val ink get() = Ink
    @get:JvmName("mutedAlias") val muted get() = Muted
    @get:JvmName("lineAlias") val line get() = Line
    @get:JvmName("bgAlias") val bg get() = Bg
    @get:JvmName("cardAlias") val card get() = Card
    @get:JvmName("successAlias") val success get() = Success
    @get:JvmName("textAlias") val text get() = Ink
    @get:JvmName("subtleAlias") val subtle get() = Muted
    @get:JvmName("accentAlias") val accent get() = Gold
    @get:JvmName("primaryContainerAlias") val primaryContainer get() = Gold
    @get:JvmName("goldTxtAlias") val goldTxt get() = GoldDark
    @get:JvmName("dangerAlias") val danger get() = Red
    @get:JvmName("bgPageAlias") val bgPage get() = Bg
    @get:JvmName("layerAlias") val layer get() = Line
    /**
     * onGold and water read Card, so they switch with Card between modes.
     */
    @get:JvmName("onGoldAlias") val onGold get() = Card
    @get:JvmName("waterAlias") val water get() = Card
    /**
     * Unlike Ink, inkFixed keeps the light-mode ink value in dark mode too.
     */
    val inkFixed = Color(0xFF0B1220)
    val Green = Color(0xFF047857)
    @get:JvmName("greenAlias") val green get() = Green
    val blue = Color(0xFF0369A1)

    /**
     * Restores the initial values of every state property.
     */
    fun useLight() {
        Gold = Color(0xFFB4872E); GoldDark = Color(0xFF96701F); Red = Color(0xFFEF3030)
        Ink = Color(0xFF0B1220); Muted = Color(0xFF68758A); Line = Color(0xFFE2E8F0)
        Bg = Color(0xFFF6F7F9); Card = Color(0xFFFFFFFF); Success = Color(0xFF0F766E)
    }

    /**
     * Only the nine state properties change; aliases follow through their getters.
     */
    fun useDark() {
        Gold = Color(0xFFD4A24A); GoldDark = Color(0xFFE8B95F)
        Red = Color(0xFFFF5C5C)
        Ink = Color(0xFFE6E9F0); Muted = Color(0xFF8E97A8)
        Line = Color(0xFF293042)
        Bg = Color(0xFF0A0E16); Card = Color(0xFF141A26)
        Success = Color(0xFF2DD4BF)
    }
}
