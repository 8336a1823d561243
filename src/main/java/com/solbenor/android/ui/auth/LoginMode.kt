package com.solbenor.android.ui.auth

/**
 * Private at top level, so it is visible only within this file.
 */
private enum class LoginMode { GOOGLE, MOBILE_OTP, EMAIL_OTP }
