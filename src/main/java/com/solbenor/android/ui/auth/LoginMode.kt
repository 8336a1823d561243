package com.solbenor.android.ui.auth

/** Sign-in method picked on [CustomerOtpLoginScreen]. */
enum class LoginMode { GOOGLE, MOBILE_OTP, EMAIL_OTP }
