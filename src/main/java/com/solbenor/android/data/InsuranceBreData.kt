package com.solbenor.android.data

/** Insurance bureau switches. */
object InsuranceBreData {
    // No bureau submit endpoint exists; requests go to insurance-requests.
    const val insuranceBureauSubmitBackendReady = false
}
