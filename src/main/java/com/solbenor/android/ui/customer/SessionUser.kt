package com.solbenor.android.ui.customer

/** The signed-in user's name and mobile number or role. */
data class SessionUser(val name: String, val mobileOrRole: String)
