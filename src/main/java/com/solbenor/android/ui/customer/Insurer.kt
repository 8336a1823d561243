package com.solbenor.android.ui.customer

import androidx.compose.ui.graphics.Color

/** An insurance company: name, short name, badge colour and logo drawable. */
data class Insurer(val name: String, val short: String, val color: Color, val logo: Int)
