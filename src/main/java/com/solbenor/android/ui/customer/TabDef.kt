/*
 * Pairs a navigation tab with its label and its inactive and active icons.
 */
package com.solbenor.android.ui.customer

import androidx.compose.ui.graphics.vector.ImageVector

data class TabDef(val tab: NavTab, val label: String, val icon: ImageVector, val iconActive: ImageVector)
