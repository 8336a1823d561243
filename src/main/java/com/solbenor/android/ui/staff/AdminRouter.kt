/*
 * Maps an admin page key, taken from the {page} slot of the staff admin route, to the composable
 * that renders that page, and passes onBack through to it. Several keys share the generic CRUD
 * screen with different configs, and two of those also get a saveable live/archived switch.
 */
package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.solbenor.android.ui.home.ComingSoonScreen

/** Routes all 18 admin pages. */
@Composable
fun AdminPageScreen(page: String, onBack: () -> Unit) {
    // Keys must match exactly; any other key falls through to a placeholder screen labelled with
    // the full admin path, e.g. "staff/admin/foo".
    when (page) {
        "banks" -> AdminCrudScreen(banksConfig(), onBack)
        "insurers" -> AdminInsurersScreen(onBack)
        "site-content" -> AdminSiteContentScreen(onBack)
        "field-builder" -> AdminFieldBuilderScreen(onBack)
        "sla-settings" -> AdminSlaScreen(onBack)
        "promotions" -> AdminPromotionsScreen(onBack)
        "insurance-cases" -> AdminInsuranceCasesScreen(onBack)
        "reports" -> AdminReportsScreen(onBack)
        "permissions" -> AdminPermissionsScreen(onBack)
        "commissions" -> AdminCommissionsScreen(onBack)
        "dealers" -> AdminDealersScreen(onBack)
        "pricing" -> AdminPricingScreen(onBack)
        "custom-fields" -> AdminCustomFieldsScreen(onBack)
        "offers" -> AdminCrudScreen(offersConfig(), onBack)
        "fleets" -> AdminCrudScreen(fleetsConfig(), onBack)
        "users" -> AdminCrudScreen(usersConfig(), onBack)
        "colours" -> ArchivedCrud(onBack) { colourConfig(it) }
        "features" -> ArchivedCrud(onBack) { featureConfig(it) }
        else -> ComingSoonScreen("staff/admin/" + page)
    }
}

/** CRUD page with a live/archived toggle. */
@Composable
private fun ArchivedCrud(onBack: () -> Unit, config: (Boolean) -> CrudConfig) {
    // rememberSaveable keeps the toggle across recreation such as rotation; it starts on the live
    // list (false).
    var archived by androidx.compose.runtime.saveable.rememberSaveable { androidx.compose.runtime.mutableStateOf(false) }
    // The config is rebuilt from archived on each recomposition, and copy adds the toggle as
    // header content; flipping the toggle writes archived, which recomposes the screen with
    // config(true).
    AdminCrudScreen(
        config(archived).copy(headerExtra = { ArchivedToggle(archived) { archived = it } }),
        onBack,
    )
}
