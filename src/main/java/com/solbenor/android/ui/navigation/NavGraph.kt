/*
 * Builds the customer app's Compose navigation graph and the helpers its screens use to move
 * between routes. SolbeNorNavGraph gets an AuthViewModel, listens for session-expiry events from
 * the bus for as long as it stays composed, provides the I18n instance through LocalI18n and
 * renders SolbeNorNavGraphContent with the same controller and view model. customerGraph registers
 * every route: each screen gets callbacks that push a route, pop the back stack or switch tabs
 * through goTab. Routes added through customerRoute are wrapped in RequireCustomer, and its
 * redirect sends the user to "my-enquiries/login" in place of the guarded route.
 */
package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.solbenor.android.data.network.SessionExpiredBus
import com.solbenor.android.i18n.I18n
import com.solbenor.android.i18n.LocalI18n
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.applock.AppLockViewModel
import com.solbenor.android.ui.auth.AuthViewModel
import com.solbenor.android.ui.auth.CustomerOtpLoginScreen
import com.solbenor.android.ui.customer.CategoriesScreen
import com.solbenor.android.ui.customer.EnquiryScreen
import com.solbenor.android.ui.customer.EnquiryDetailScreen
import com.solbenor.android.ui.customer.StackHeaderFrame
import com.solbenor.android.ui.customer.GetInsuranceScreen
import com.solbenor.android.ui.customer.FiltersContent
import com.solbenor.android.ui.customer.HomeScreen
import com.solbenor.android.ui.customer.LoanCalculatorScreen
import com.solbenor.android.ui.customer.SettingsScreen
import com.solbenor.android.ui.customer.MyCasesScreen
import com.solbenor.android.ui.customer.CaseDetailScreen
import com.solbenor.android.ui.customer.RequireCustomer
import com.solbenor.android.ui.customer.NavTab
import com.solbenor.android.ui.customer.MyVehiclesScreen
import com.solbenor.android.ui.customer.MyClaimsScreen
import com.solbenor.android.ui.customer.MyDocumentsScreen
import com.solbenor.android.ui.customer.MyPaymentsScreen
import com.solbenor.android.ui.customer.MyInsurancePoliciesScreen
import com.solbenor.android.ui.customer.MyInsuranceRequestsScreen
import com.solbenor.android.ui.customer.MyUsedCarListingsScreen
import com.solbenor.android.ui.customer.EditProfileScreen
import com.solbenor.android.ui.customer.SellCarPhotosScreen
import com.solbenor.android.ui.customer.SellCarScreen
import com.solbenor.android.ui.customer.UsedCarsScreen
import com.solbenor.android.ui.customer.UsedCarDetailScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

/** Pops to home, saving tab state, and opens the tab's route as a single top destination. */
private fun NavHostController.goTab(tab: NavTab) {
    // This is an expression when, so it must cover every NavTab value, and adding a tab will not
    // compile until it has a route string here.
    val id = when (tab) {
        NavTab.HOME -> "home"
        NavTab.CATEGORIES -> "categories"
        NavTab.COMPARE -> "compare"
        NavTab.ACCOUNT -> "account"
    }
    // Popping up to "home" with saveState keeps each tab's stack on top of home. For example, with
    // home → categories → car/a/b, goTab(COMPARE) saves categories and car and leaves home →
    // compare. A later goTab(CATEGORIES) can then bring them back through restoreState, and
    // launchSingleTop stops a second copy of a tab that is already on top.
    navigate(id) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * The private extension above also compiles to a static goTab(NavHostController, NavTab), so this
 * wrapper needs its own JVM name to avoid a signature clash.
 */
@JvmName("goTabOf") internal fun goTab(navController: NavHostController, tab: NavTab) = navController.goTab(tab)

/**
 * The route is pushed exactly as given, with no pop or single-top options.
 */
internal fun openEnquiry(navController: NavHostController, route: String) = navController.navigate(route)

/** Customer app navigation graph. */
@Composable
fun SolbeNorNavGraph(
    sessionExpiredBus: SessionExpiredBus,
    i18n: I18n,
    navController: NavHostController = rememberNavController(),
) {
    // The same instance is handed to the graph content and to the session-expiry handler, so both
    // act on one auth state.
    val authViewModel: AuthViewModel = hiltViewModel()
    // Keyed on Unit, the collector starts once and lives as long as this composable. collectLatest
    // cancels a handler that is still running when a newer event arrives. Each event builds a new
    // SessionKindHandler and runs it on the main dispatcher, where navigation calls belong.
    LaunchedEffect(Unit) {
        sessionExpiredBus.events.collectLatest { withContext(Dispatchers.Main) { SessionKindHandler(authViewModel, navController)(it) } }
    }

    // Remembered per controller, so recompositions reuse one lambda instance.
    val back: () -> Unit = remember(navController) { { navController.popBackStack() } }

    fun open(route: String) {
        navController.navigate(route)
    }

    // Composables below can read the supplied I18n through LocalI18n.
    CompositionLocalProvider(LocalI18n provides i18n) {
        // An identity wrapper: it calls the content directly and adds no styling.
        val appTheme: @Composable (@Composable () -> Unit) -> Unit = { content -> content() }
        appTheme {
            SolbeNorNavGraphContent(navController, authViewModel).Content()
        }
    }
}

internal fun NavGraphBuilder.customerGraph(
    navController: NavHostController,
    authViewModel: AuthViewModel,
) {
    // Discards popBackStack's Boolean, so pressing back at the root of the stack does nothing
    // here.
    val back: () -> Unit = { navController.popBackStack() }

    fun open(route: String) {
        navController.navigate(route)
    }

    // Tab buttons (compare, categories) go through goTab to keep per-tab state, while the other
    // actions push a route on top of home.
    composable("home") {
        HomeScreen(
            { navController.goTab(it) },
            onOpenVehicle = remember(navController) {
                { brand, model -> navController.navigate(Routes.car(brand, model)) }
            },
            onOpenFilters = { navController.navigate("filters") },
            onOpenCompare = { navController.goTab(NavTab.COMPARE) },
            onUsedCars = { navController.navigate("used-cars") },
            onSellCar = { navController.navigate("sell-car") },
            onCategories = { navController.goTab(NavTab.CATEGORIES) },
            onLoanCalculator = { navController.navigate("loan-calculator") },
            onInsurance = { navController.navigate("get-insurance") },
            onTrackEnquiry = { navController.navigate("my-enquiries/login") },
        )
    }

    composable("categories") {
        CategoriesScreen(
            { navController.goTab(it) },
            onOpenVehicle = { b, m -> navController.navigate(Routes.car(b, m)) },
        )
    }

    composable("compare") {
        StackHeaderFrame(
            title = t("Compare Vehicles"),
            onBack = back,
        ) { CompareVehiclesContent(navController) }
    }

    composable("account") {
        StackHeaderFrame(
            title = t("Account"),
            onBack = back,
        ) { AccountContent(navController) }
    }

    // Applying filters just pops back to the screen that opened them.
    composable("filters") {
        StackHeaderFrame(
            title = t("Filters"),
            onBack = back,
        ) { FiltersContent(onApply = back) }
    }

    composable("loan-calculator") {
        StackHeaderFrame(
            title = t("Loan EMI Calculator"),
            onBack = back,
        ) { LoanCalculatorScreen() }
    }

    composable("settings") {
        StackHeaderFrame(
            title = t("Settings"),
            onBack = back,
        ) { SettingsScreen() }
    }

    // Change PIN: the activity's lock gate goes back to "Set a PIN" and unlocks with the new one.
    composable("change-pin") {
        // Casting the context to a ViewModelStoreOwner scopes the view model to the hosting
        // activity rather than this back-stack entry. This is what reaches the activity's lock
        // gate; the cast only works when the context is that owner.
        val lock: AppLockViewModel = hiltViewModel(LocalContext.current as ViewModelStoreOwner)
        // The route draws nothing. It removes itself from the stack first and then resets the PIN,
        // so back never lands on an empty destination.
        LaunchedEffect(Unit) { navController.popBackStack(); lock.resetPin() }
    }

    // Both path segments are required strings, and Routes.car(brand, model) builds the matching
    // path.
    composable(
        route = "car/{brand}/{model}",
        arguments = listOf(
            navArgument("brand") { type = NavType.StringType },
            navArgument("model") { type = NavType.StringType },
        ),
    ) {
        StackHeaderFrame(
            title = t("Vehicle Details"),
            onBack = back,
        ) { VehicleDetailsContent(navController) }
    }

    // Every key in Routes.ENQUIRY_ARGS must match a placeholder in this route. Because each one is
    // optional with an empty-string default, a plain "enquiry" route also resolves.
    composable(
        route = "enquiry?vehicleLabel={vehicleLabel}&brandId={brandId}" +
            "&modelId={modelId}&variantId={variantId}&customerNotes={customerNotes}" +
            "&enquiryType={enquiryType}",
        arguments = Routes.ENQUIRY_ARGS.map { key ->
            navArgument(key) {
                type = NavType.StringType
                defaultValue = ""
            }
        },
    ) {
        // onTrack pops to home without removing it before pushing my-enquiries, so back from the
        // list goes straight to home. onBrowse pops back to home and keeps it.
        EnquiryScreen(
            onTrack = remember(navController) {
                { navController.navigate("my-enquiries") { popUpTo("home") } }
            },
            onBrowse = remember(navController) {
                { navController.popBackStack("home", false) }
            },
            onBack = back,
        )
    }

    // Used cars
    composable("used-cars") {
        // Enquiry routes built by the list screen are pushed as given.
        UsedCarsScreen(
            onOpen = remember(navController) {
                { id -> navController.navigate(Routes.usedCar(id)) }
            },
            onSell = { navController.navigate("sell-car") },
            onEnquiry = { route -> navController.navigate(route) },
        )
    }

    composable(
        "used-cars/{id}",
        listOf(navArgument("id") { type = NavType.StringType }),
    ) {
        // Reads its listing id from the "id" path argument registered above.
        UsedCarDetailScreen(
            onBack = back,
            onEnquiry = { route -> navController.navigate(route) },
        )
    }

    composable("sell-car") {
        SellCarScreen(
            onBack = back,
            onBrowseUsed = {
                navController.navigate("used-cars") {
                    // The sell screen is replaced, so home → sell-car → browse leaves home →
                    // used-cars, and back skips sell-car.
                    popUpTo("sell-car") { inclusive = true }
                }
            },
            onTakePhotos = {
                navController.navigate("sell-car-photos")
            },
        )
    }

    composable("sell-car-photos") {
        SellCarPhotosScreen(onDone = back)
    }

    // Insurance
    composable("get-insurance") {
        GetInsuranceScreen(onBack = back, onChooseInsurer = { navController.navigate("get-insurance/insurer") })
    }
    // The same screen is registered again with its default parameters and no back or insurer
    // callback.
    composable("get-insurance/insurer") {
        GetInsuranceScreen()
    }

    // Auth
    composable("my-enquiries/login") {
        // After login the flow state is reset and the login entry is replaced by my-enquiries, so
        // back does not show the login form again.
        CustomerOtpLoginScreen(
            onLoggedIn = {
                authViewModel.resetCustomerFlow()
                navController.navigate("my-enquiries") {
                    popUpTo("my-enquiries/login") { inclusive = true }
                }
            },
            onBack = back,
            viewModel = authViewModel,
        )
    }

    // Customer-protected routes
    customerRoute(navController, "my-enquiries") {
        // Sign-in is a no-op here, and makeEnquiryHref pushes whatever route the screen builds.
        MyCasesScreen(
            onOpenCase = remember(navController) {
                { uuid -> navController.navigate(Routes.case(uuid)) }
            },
            onStartEnquiry = { navController.popBackStack("home", false) },
            onSignIn = {},
            makeEnquiryHref = ::open,
            onBack = back,
        )
    }

    // Account "Enquiry History": the past part of the enquiries list.
    customerRoute(navController, "history") {
        // Same list screen as my-enquiries, limited by historyOnly to past enquiries.
        MyCasesScreen(
            onOpenCase = { uuid -> navController.navigate(Routes.case(uuid)) },
            onStartEnquiry = { navController.popBackStack("home", false) },
            onSignIn = {},
            makeEnquiryHref = ::open,
            onBack = back,
            historyOnly = true,
        )
    }

    customerRoute(
        navController,
        "my-enquiries/{id}",
        listOf(navArgument("id") { type = NavType.StringType }),
    ) {
        // The "id" path argument selects the case, and the insurance detail opens on the
        // "my-enquiries/details/{id}" route.
        CaseDetailScreen(
            onBack = back,
            onOpenInsuranceDetail = { requestId ->
                navController.navigate(Routes.caseDetails(requestId))
            },
        )
    }

    customerRoute(
        navController,
        "my-enquiries/details/{id}",
        listOf(navArgument("id") { type = NavType.StringType }),
    ) {
        EnquiryDetailScreen(onBack = back)
    }

    customerRoute(navController, "edit-profile") {
        EditProfileScreen(onBack = back)
    }

    // Each of these account sub-screens gets the shared tab switcher, so its tab bar keeps the
    // saved per-tab stacks.
    customerRoute(navController, "my-enquiries/vehicles") {
        MyVehiclesScreen(
            onBack = back,
            onTab = { navController.goTab(it) },
        )
    }

    customerRoute(navController, "my-enquiries/claims") {
        MyClaimsScreen(
            onBack = back,
            onTab = { navController.goTab(it) },
        )
    }

    customerRoute(navController, "my-enquiries/documents") {
        MyDocumentsScreen(
            onBack = back,
            onTab = { navController.goTab(it) },
        )
    }

    customerRoute(navController, "my-enquiries/payments") {
        MyPaymentsScreen(
            onBack = back,
            onTab = { navController.goTab(it) },
        )
    }

    customerRoute(navController, "my-enquiries/insurance") {
        MyInsurancePoliciesScreen(
            onBack = back,
            onTab = { navController.goTab(it) },
        )
    }

    customerRoute(navController, "my-enquiries/insurance-requests") {
        MyInsuranceRequestsScreen(
            onBack = back,
            onGetInsurance = { navController.navigate("get-insurance") },
        )
    }

    customerRoute(navController, "my-enquiries/used-car-listings") {
        MyUsedCarListingsScreen(
            onBack = back,
            onSellCar = { navController.navigate("sell-car") },
            onOpenListing = { id -> navController.navigate(Routes.usedCar(id)) },
        )
    }
}

/**
 * The route pattern itself is passed to popUpTo, so an entry registered as "my-enquiries/{id}" is
 * matched by that pattern.
 */
private fun androidx.navigation.NavGraphBuilder.customerRoute(
    navController: NavHostController,
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    content: @Composable () -> Unit,
) {
    composable(route, arguments) {
        RequireCustomer(
            onRedirectToLogin = {
                navController.navigate("my-enquiries/login") {
                    // The guarded entry is popped along with the push. For example, home →
                    // my-enquiries/claims becomes home → my-enquiries/login. A successful login
                    // then goes to "my-enquiries", not back to the original route.
                    popUpTo(route) { inclusive = true }
                    // Prevents stacking a second login entry if the redirect runs again while
                    // login is already on top.
                    launchSingleTop = true
                }
            },
        ) { content() }
    }
}
