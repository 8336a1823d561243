package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.solbenor.android.ui.customer.AccountScreen

/** Account tab. A target no route serves (quick-login, delete-account, banks, faq, feedback) does nothing. */
@Composable
fun AccountContent(navController: NavHostController) = AccountScreen(
    onTab = { goTab(navController, it) },
    onNavigate = { route -> if (navController.graph.findNode(route) != null) navController.navigate(route) },
    onStaffLogin = { navController.navigate(Routes.STAFF_LOGIN) },
    onStaffHome = { navController.navigate(Routes.STAFF_HOME) },
)

@Composable
fun VehicleDetailsContent(navController: NavHostController) = CustomerGraphCarDetail(navController).Content()

@Composable
fun CompareVehiclesContent(navController: NavHostController) = CustomerGraphCompare(navController).Content()
