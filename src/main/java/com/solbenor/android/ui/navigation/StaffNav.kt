/*
 * Registers the staff section of the navigation graph: one open login destination plus many
 * staff-only destinations that staffRoute wraps in RequireStaff. staffGraph builds two shared
 * helpers, onBack to pop the back stack and open to push a route, and passes them to screens as
 * callbacks, so screens never hold the NavHostController themselves. Detail destinations read
 * their path arguments from the back stack entry. Creation screens replace themselves with the new
 * record's detail destination. Route strings built by Routes resolve only if they match one of the
 * patterns declared here.
 */
package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.solbenor.android.ui.auth.AuthViewModel
import com.solbenor.android.ui.auth.StaffLoginScreen
import com.solbenor.android.ui.staff.AdminHubScreen
import com.solbenor.android.ui.staff.AdminPageScreen
import com.solbenor.android.ui.staff.RequireStaff
import com.solbenor.android.ui.staff.StaffBoardScreen
import com.solbenor.android.ui.staff.StaffBusinessReportScreen
import com.solbenor.android.ui.staff.StaffClaimDetailScreen
import com.solbenor.android.ui.staff.StaffClaimsScreen
import com.solbenor.android.ui.staff.StaffCustomerDetailScreen
import com.solbenor.android.ui.staff.StaffCustomersScreen
import com.solbenor.android.ui.staff.StaffDashboardScreen
import com.solbenor.android.ui.staff.StaffFollowUpsScreen
import com.solbenor.android.ui.staff.StaffGoogleLinksScreen
import com.solbenor.android.ui.staff.StaffInsuranceHubScreen
import com.solbenor.android.ui.staff.StaffInsuranceRequestsScreen
import com.solbenor.android.ui.staff.StaffLeadDetailScreen
import com.solbenor.android.ui.staff.StaffLeadDocumentsScreen
import com.solbenor.android.ui.staff.StaffLeadsScreen
import com.solbenor.android.ui.staff.StaffMyTasksScreen
import com.solbenor.android.ui.staff.StaffNewClaimScreen
import com.solbenor.android.ui.staff.StaffNewCustomerScreen
import com.solbenor.android.ui.staff.StaffNewLeadScreen
import com.solbenor.android.ui.staff.StaffNewPolicyScreen
import com.solbenor.android.ui.staff.StaffNotificationsScreen
import com.solbenor.android.ui.staff.StaffPoliciesScreen
import com.solbenor.android.ui.staff.StaffPolicyDetailScreen
import com.solbenor.android.ui.staff.StaffRenewalsScreen
import com.solbenor.android.ui.staff.StaffSearchScreen
import com.solbenor.android.ui.staff.StaffUsedCarsScreen

/**
 * Shared argument list for patterns with a single {id} segment. It is typed as a String, so ids
 * reach screens exactly as they appear in the route, and it has no default, so the segment must be
 * present for a route to match.
 */
private val ID_ARG = listOf(navArgument("id") { type = NavType.StringType })

// Staff-only destination: without a staff session the user is sent to the login screen,
// and this destination is removed from the back stack.
private fun NavGraphBuilder.staffRoute(
    navController: NavHostController,
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable (NavBackStackEntry) -> Unit
) {
    // The route pattern is registered as given. RequireStaff then chooses between rendering the
    // wrapped content and calling onGoLogin.
    composable(route, arguments = arguments) { entry ->
        RequireStaff(onGoLogin = {
            navController.navigate("staff/login") {
                // Popping the guarded route inclusively means Back from login cannot return to a
                // screen that would only redirect again. launchSingleTop keeps repeated onGoLogin
                // calls from stacking several login entries.
                popUpTo(route) { inclusive = true }; launchSingleTop = true
            }
        }) {
            // The whole entry is passed on so each caller reads its own arguments from it.
            content(entry)
        }
    }
}

/**
 * Must be called inside a NavHost builder that uses this same navController. The authViewModel
 * given here is the one the login screen and the logout handlers share.
 */
fun NavGraphBuilder.staffGraph(navController: NavHostController, authViewModel: AuthViewModel) {
    // With an expected type of () -> Unit, the Boolean result of popBackStack is discarded, so a
    // failed pop goes unnoticed by screens.
    val onBack: () -> Unit = { navController.popBackStack() }
    // This is a plain navigate with no options, so each call pushes a new entry, even if that
    // route is already on top.
    fun open(route: String) {
        navController.navigate(route)
    }

    // Login is registered with composable instead of staffRoute, because guarding it would send it
    // to itself.
    composable("staff/login") {
        StaffLoginScreen(
            onLoggedIn = {
                authViewModel.resetStaffFlow()
                navController.navigate("staff") {
                    // Removing login inclusively leaves the dashboard in its place, so Back from
                    // the dashboard does not reopen the login form.
                    popUpTo("staff/login") { inclusive = true }
                }
            },
            onBack = onBack,
            viewModel = authViewModel
        )
    }
    // On logout, popUpTo(Routes.ROOT) without inclusive clears every entry above root before login
    // is pushed. This leaves no staff screen reachable by Back.
    staffRoute(navController, "staff") {
        // onOpen forwards any string the dashboard supplies. A route matching no pattern in the
        // graph makes navigate throw IllegalArgumentException.
        StaffDashboardScreen(
            onOpen = { r -> open(r) },
            onOpenLead = { id -> open(Routes.staffLead(id)) },
            onLogout = {
                authViewModel.resetStaffFlow()
                navController.navigate("staff/login") { popUpTo(Routes.ROOT) }
            }
        )
    }
    staffRoute(navController, "staff/leads") {
        StaffLeadsScreen(
            onBack = onBack,
            onOpenLead = { id -> open(Routes.staffLead(id)) },
            onCreate = { open("staff/leads/new") }
        )
    }
    // Creation flow: the list pushes this form, and on success the form is popped inclusively
    // while the new detail is pushed. The stack goes from leads list, new lead to leads list, lead
    // detail, so Back skips the finished form.
    staffRoute(navController, "staff/leads/new") {
        StaffNewLeadScreen(
            onBack = onBack,
            onCreated = { id ->
                navController.navigate(Routes.staffLead(id)) {
                    popUpTo("staff/leads/new") { inclusive = true }
                }
            }
        )
    }
    // If the arguments bundle is null, the id falls back to an empty string, and the screen is
    // still composed with that value.
    staffRoute(navController, "staff/lead/{id}", ID_ARG) { entry ->
        StaffLeadDetailScreen(
            leadId = entry.arguments?.getString("id") ?: "",
            onBack = onBack,
            onDocuments = { id -> open(Routes.staffLeadDocs(id)) }
        )
    }
    staffRoute(navController, "staff/follow-ups") {
        StaffFollowUpsScreen(
            onBack = onBack,
            onOpenLead = { id -> open(Routes.staffLead(id)) }
        )
    }
    staffRoute(navController, "staff/same-day-board") {
        StaffBoardScreen(
            onBack = onBack,
            onOpenLead = { id -> open(Routes.staffLead(id)) }
        )
    }
    staffRoute(navController, "staff/notifications") {
        StaffNotificationsScreen(
            onBack = onBack
        )
    }
    // Reached only from lead detail through onDocuments, with the same id fallback as the lead
    // route.
    staffRoute(navController, "staff/lead-documents/{id}", ID_ARG) { entry ->
        StaffLeadDocumentsScreen(
            leadId = entry.arguments?.getString("id") ?: "",
            onBack = onBack
        )
    }
    staffRoute(navController, "staff/used-cars") {
        StaffUsedCarsScreen(
            onBack = onBack
        )
    }
    staffRoute(navController, "staff/insurance-requests") {
        StaffInsuranceRequestsScreen(
            onBack = onBack
        )
    }
    staffRoute(navController, "staff/my-tasks") {
        StaffMyTasksScreen(
            onBack = onBack,
            onOpenCustomer = { id -> open(Routes.staffCustomer(id)) },
            onOpenPolicy = { id -> open(Routes.staffPolicy(id)) }
        )
    }
    // Only this screen asks for renewal mode. The policy detail pattern defaults renew to "0" when
    // the query is left out, so every other open call shows normal mode.
    staffRoute(navController, "staff/renewals") {
        StaffRenewalsScreen(
            onBack = onBack,
            onOpenPolicy = { id -> open(Routes.staffPolicy(id, renew = true)) }
        )
    }
    // Like the dashboard, the hub passes arbitrary route strings to open. These must match a
    // registered pattern.
    staffRoute(navController, "staff/insurance") {
        StaffInsuranceHubScreen(onBack = onBack, onOpen = { r -> open(r) })
    }
    staffRoute(navController, "staff/insurance/policies") {
        StaffPoliciesScreen(
            onBack = onBack,
            onOpenPolicy = { id -> open(Routes.staffPolicy(id)) },
            onCreate = { open("staff/insurance/policies/new") }
        )
    }
    // Same replace-on-create step as leads: the form is popped inclusively and the new policy's
    // detail takes its place.
    staffRoute(navController, "staff/insurance/policies/new") {
        StaffNewPolicyScreen(onBack = onBack, onCreated = { id ->
            navController.navigate(Routes.staffPolicy(id)) { popUpTo("staff/insurance/policies/new") { inclusive = true } }
        })
    }
    // "renew" is "1" when the policy screen should open in renewal mode
    staffRoute(
        navController,
        "staff/insurance/policies/{id}?renew={renew}",
        listOf(
            navArgument("id") { type = NavType.StringType },
            navArgument("renew") { type = NavType.StringType; defaultValue = "0" }
        )
    ) { entry ->
        StaffPolicyDetailScreen(
            policyId = entry.arguments?.getString("id") ?: "",
            autoRenew = entry.arguments?.getString("renew") == "1",
            onBack = onBack
        )
    }
    // Customers follow the list, form and detail pattern used for leads, policies and claims.
    staffRoute(navController, "staff/insurance/customers") {
        StaffCustomersScreen(
            onBack = onBack,
            onOpen = { id -> open(Routes.staffCustomer(id)) },
            onAdd = { open("staff/insurance/customers/new") }
        )
    }
    staffRoute(navController, "staff/insurance/customers/new") {
        StaffNewCustomerScreen(onBack = onBack, onCreated = { id ->
            navController.navigate(Routes.staffCustomer(id)) { popUpTo("staff/insurance/customers/new") { inclusive = true } }
        })
    }
    // From customer detail, policies open in normal mode, since renew is not requested.
    staffRoute(navController, "staff/insurance/customers/{id}", ID_ARG) { entry ->
        StaffCustomerDetailScreen(
            customerId = entry.arguments?.getString("id") ?: "",
            onBack = onBack,
            onOpenPolicy = { id -> open(Routes.staffPolicy(id)) }
        )
    }
    staffRoute(navController, "staff/insurance/claims") {
        StaffClaimsScreen(
            onBack = onBack,
            onOpenClaim = { id -> open(Routes.staffClaim(id)) },
            onCreate = { open("staff/insurance/claims/new") }
        )
    }
    // After a claim is created, the claim detail replaces this form on the stack.
    staffRoute(navController, "staff/insurance/claims/new") {
        StaffNewClaimScreen(onBack = onBack, onCreated = { id ->
            navController.navigate(Routes.staffClaim(id)) { popUpTo("staff/insurance/claims/new") { inclusive = true } }
        })
    }
    staffRoute(navController, "staff/insurance/claims/{id}", ID_ARG) { entry ->
        StaffClaimDetailScreen(
            claimId = entry.arguments?.getString("id") ?: "",
            onBack = onBack
        )
    }
    // The report links only to policies, and opens them in normal mode.
    staffRoute(navController, "staff/insurance/business-report") {
        StaffBusinessReportScreen(
            onBack = onBack,
            onOpenPolicy = { id -> open(Routes.staffPolicy(id)) }
        )
    }
    staffRoute(navController, "staff/google-links") {
        StaffGoogleLinksScreen(
            onBack = onBack
        )
    }
    // Search results lead to two kinds of record, customers and policies, each through its own
    // detail route.
    staffRoute(navController, "staff/search") {
        StaffSearchScreen(
            onBack = onBack,
            onCustomer = { id -> open(Routes.staffCustomer(id)) },
            onPolicy = { id -> open(Routes.staffPolicy(id)) }
        )
    }
    staffRoute(navController, "staff/admin") {
        AdminHubScreen(
            onBack = onBack,
            onOpen = { page -> open(Routes.staffAdmin(page)) }
        )
    }
    // The page argument is declared inline rather than reusing ID_ARG, because the segment is
    // named page. AdminPageScreen receives the raw string, or an empty one when arguments are
    // missing.
    staffRoute(navController, "staff/admin/{page}", listOf(navArgument("page") { type = NavType.StringType })) { entry ->
        AdminPageScreen(
            page = entry.arguments?.getString("page") ?: "",
            onBack = onBack
        )
    }
}
