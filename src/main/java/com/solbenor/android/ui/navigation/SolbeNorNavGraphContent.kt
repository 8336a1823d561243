/*
 * Builds one NavHost starting at Routes.ROOT, registering the customer and staff graphs with the
 * same controller and auth view model, then adds the update dialog host.
 */
package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import com.solbenor.android.ui.auth.AuthViewModel
import com.solbenor.android.update.UpdateDialogHost

/** Hosts the customer and staff graphs and the update dialog. */
class SolbeNorNavGraphContent(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel,
) {
    @Composable
    fun Content() {
        NavHost(navController = navController, startDestination = Routes.ROOT) {
            customerGraph(navController, authViewModel)
            staffGraph(navController, authViewModel)
        }
        // Called outside the NavHost builder, so it is composed whatever route is showing.
        UpdateDialogHost()
    }
}
