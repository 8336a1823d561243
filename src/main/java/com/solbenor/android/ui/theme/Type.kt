package com.solbenor.android.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.solbenor.android.R

val rajdhaniBold = FontFamily(Font(R.font.rajdhani_bold))

/** Material 3 defaults with Rajdhani for headlines and titles. */
val AppTypography = Typography().run {
    copy(
        headlineLarge = headlineLarge.copy(fontFamily = rajdhaniBold),
        headlineMedium = headlineMedium.copy(fontFamily = rajdhaniBold),
        headlineSmall = headlineSmall.copy(fontFamily = rajdhaniBold),
        titleLarge = titleLarge.copy(fontFamily = rajdhaniBold),
    )
}
