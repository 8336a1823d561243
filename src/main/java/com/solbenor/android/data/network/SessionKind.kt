package com.solbenor.android.data.network

/** Which of the two app surfaces a request belongs to; selects the matching JWT. */
enum class SessionKind { CUSTOMER, STAFF }
