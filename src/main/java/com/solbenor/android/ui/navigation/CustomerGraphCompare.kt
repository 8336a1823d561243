package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.solbenor.android.ui.customer.CompareScreen
import com.solbenor.android.ui.customer.NavTab

/** Compare destination; going back returns to the home tab. */
class CustomerGraphCompare(
    private val navController: NavHostController,
) {
    @Composable
    fun Content() {
        // Browse switches to the home tab instead of popping, so it lands there however Compare was
        // reached.
        CompareScreen(
            onTab = { tab -> goTab(navController, tab) },
            onBrowse = { goTab(navController, NavTab.HOME) },
        )
    }
}
