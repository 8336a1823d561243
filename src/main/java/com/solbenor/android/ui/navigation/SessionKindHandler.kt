package com.solbenor.android.ui.navigation

import androidx.navigation.NavHostController
import com.solbenor.android.data.network.SessionKind
import com.solbenor.android.ui.auth.AuthViewModel

/** On a customer session, resets the customer flow and returns to the enquiries login; staff sessions are ignored. */
class SessionKindHandler(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
) : (SessionKind) -> Unit {
    /**
     * Staff sessions deliberately do nothing, so only customer sessions lose their state and leave
     * the current screen.
     */
    override fun invoke(kind: SessionKind) {
        when (kind) {
            SessionKind.STAFF ->
                Unit
            SessionKind.CUSTOMER -> {
                // Reset before navigating so the login screen never sees the old customer state.
                authViewModel.resetCustomerFlow()
                navController.navigate("my-enquiries/login") {
                    // Prevents a second login entry when login is already on top.
                    launchSingleTop = true
                }
            }
        }
    }
}
