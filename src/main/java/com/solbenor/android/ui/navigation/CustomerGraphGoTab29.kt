package com.solbenor.android.ui.navigation

import androidx.navigation.NavHostController
import com.solbenor.android.ui.customer.NavTab

/** `goTab` bound to the given nav controller. */
class CustomerGraphGoTab29(
    private val navController: NavHostController,
) : (NavTab) -> Unit {
    override fun invoke(tab: NavTab) {
        // Delegates unchanged to goTab, so tab switching stays defined in one place.
        goTab(navController, tab)
    }
}
