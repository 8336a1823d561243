/*
 * Keeps the customer palette in Compose snapshot state, so calling useLight or useDark rewrites
 * all nine state colors and recomposes whatever read them. Lowercase getters forward to the state
 * on each read; blue50, green, purple and amber never change.
 */
package com.solbenor.android.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/** Customer renkleri — mavi + kırmızı; light/dark geçişi için mutableStateOf. */
object CustomerColors {
    /**
     * Each write through this delegate is a snapshot state change, so composables reading it
     * recompose.
     */
    var Blue by mutableStateOf(Color(0xFF146BFF))
    var BlueDark by mutableStateOf(Color(0xFF0F56D6))
    var Red by mutableStateOf(Color(0xFFEF3030))
    var Ink by mutableStateOf(Color(0xFF172033))
    var Muted by mutableStateOf(Color(0xFF68758A))
    var Line by mutableStateOf(Color(0xFFE3E8EF))
    var Bg by mutableStateOf(Color(0xFFF5F7FA))
    var Card by mutableStateOf(Color(0xFFFFFFFF))
    /**
     * Both useLight and useDark give Success the same value as Blue.
     */
    var Success by mutableStateOf(Color(0xFF146BFF))
    /**
     * JvmName is required here: blue and Blue would both compile to getBlue() and clash on the
     * JVM.
     */
    @get:JvmName("blueAlias") val blue get() = Blue
    @get:JvmName("blueDarkAlias") val blueDark get() = BlueDark
    @get:JvmName("redAlias") val red get() = Red
    @get:JvmName("inkAlias") val ink get() = Ink
    @get:JvmName("mutedAlias") val muted get() = Muted
    @get:JvmName("lineAlias") val line get() = Line
    @get:JvmName("bgAlias") val bg get() = Bg
    @get:JvmName("cardAlias") val card get() = Card
    val blue50 = Color(0xFFEFF6FF)
    val green = Color(0xFF159447)
    val purple = Color(0xFF6D28D9)
    val amber = Color(0xFFB4872E)

    /**
     * Writes back the same values the properties start with.
     */
    fun useLight() {
        Blue = Color(0xFF146BFF); BlueDark = Color(0xFF0F56D6); Red = Color(0xFFEF3030)
        Ink = Color(0xFF172033); Muted = Color(0xFF68758A); Line = Color(0xFFE3E8EF)
        Bg = Color(0xFFF5F7FA); Card = Color(0xFFFFFFFF); Success = Color(0xFF146BFF)
    }

    fun useDark() {
        Blue = Color(0xFF4C8CFF); BlueDark = Color(0xFF75A6FF)
        Red = Color(0xFFFF5C5C)
        Ink = Color(0xFFE7ECF5); Muted = Color(0xFF93A0B5)
        Line = Color(0xFF2A3447)
        Bg = Color(0xFF0E131F); Card = Color(0xFF19202F)
        Success = Color(0xFF4C8CFF)
    }
}
