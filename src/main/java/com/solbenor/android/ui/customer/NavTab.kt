/*
 * The four navigation tabs; declaration order sets their ordinals.
 */
package com.solbenor.android.ui.customer

enum class NavTab { HOME, CATEGORIES, COMPARE, ACCOUNT }
