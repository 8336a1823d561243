/*
 * Builds two Material 3 themes, one for customer screens and one for staff screens, which share
 * corner shapes and typography. Each theme reads the system dark setting and, through a
 * SideEffect, switches its palette object between dark and light. It then builds a color scheme
 * from that object's colors and wraps the given content in MaterialTheme.
 */
package com.solbenor.android.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.unit.dp

/**
 * Both themes use these corner radii; extraLarge is not passed, so it keeps the Material 3
 * default.
 */
val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
)

/**
 * Customer palette: blue is primary, red serves as both secondary and error, and the card color is
 * used for content drawn on primary.
 */
@Composable
fun CustomerTheme(content: @Composable () -> Unit) {
    // Because this follows the system setting, switching the device between dark and light mode
    // recomposes the theme.
    val dark = isSystemInDarkTheme()
    // Keep the shared palette object in step with the system dark mode.
    SideEffect { if (dark) CustomerColors.useDark() else CustomerColors.useLight() }
    val scheme =
        if (dark) {
            // Both branches pass the same roles, so choosing darkColorScheme or lightColorScheme
            // only decides the defaults for roles not set here, such as tertiary or
            // surfaceVariant.
            darkColorScheme(
                primary = CustomerColors.blue,
                onPrimary = CustomerColors.card,
                secondary = CustomerColors.red,
                background = CustomerColors.bg,
                onBackground = CustomerColors.ink,
                surface = CustomerColors.card,
                onSurface = CustomerColors.ink,
                error = CustomerColors.red,
                outline = CustomerColors.line,
            )
        } else {
            lightColorScheme(
                primary = CustomerColors.blue,
                onPrimary = CustomerColors.card,
                secondary = CustomerColors.red,
                background = CustomerColors.bg,
                onBackground = CustomerColors.ink,
                surface = CustomerColors.card,
                onSurface = CustomerColors.ink,
                error = CustomerColors.red,
                outline = CustomerColors.line,
            )
        }
    // Content under this call reads the scheme, shapes and typography through MaterialTheme.
    MaterialTheme(colorScheme = scheme, shapes = AppShapes, typography = AppTypography, content = content)
}

/**
 * Staff palette: gold is primary, and ink is used for secondary as well as for text on background
 * and surface.
 */
@Composable
fun StaffTheme(content: @Composable () -> Unit) {
    val dark = isSystemInDarkTheme()
    // Keep the shared palette object in step with the system dark mode.
    SideEffect { if (dark) StaffColors.useDark() else StaffColors.useLight() }
    val scheme =
        if (dark) {
            darkColorScheme(
                primary = StaffColors.gold,
                onPrimary = StaffColors.card,
                secondary = StaffColors.ink,
                background = StaffColors.bg,
                onBackground = StaffColors.ink,
                surface = StaffColors.card,
                onSurface = StaffColors.ink,
                error = StaffColors.red,
                outline = StaffColors.line,
            )
        } else {
            lightColorScheme(
                primary = StaffColors.gold,
                onPrimary = StaffColors.card,
                secondary = StaffColors.ink,
                background = StaffColors.bg,
                onBackground = StaffColors.ink,
                surface = StaffColors.card,
                onSurface = StaffColors.ink,
                error = StaffColors.red,
                outline = StaffColors.line,
            )
        }
    // Uses the same AppShapes and AppTypography as CustomerTheme, so only the colors differ
    // between the two themes.
    MaterialTheme(colorScheme = scheme, shapes = AppShapes, typography = AppTypography, content = content)
}
