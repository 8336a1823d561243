package com.solbenor.android.ui.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Article
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.CurrencyRupee
import androidx.compose.material.icons.outlined.LocalOffer
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.material.icons.outlined.Timer
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull

/** One tile per admin page; the key is both the route page and the admin/counts key. */
private val ADMIN_TILES = listOf(
    Tile("banks", "Banks", "Banks & finance companies", Icons.Outlined.AccountBalance, StaffColors.blue, "banks"),
    Tile("insurers", "Insurers", "Insurers and their products", Icons.Outlined.Shield, TEAL, "insurers"),
    Tile("site-content", "Site Content", "Contact details and site texts", Icons.Outlined.Article, Color(0xFF7C3AED), "site-content"),
    Tile("field-builder", "Field Builder", "Spec fields per category", Icons.Outlined.Tune, Color(0xFFB4872E), "field-builder"),
    Tile("sla-settings", "SLA Settings", "Response-time targets per stage", Icons.Outlined.Timer, Color(0xFFEF3030), "sla-settings"),
    Tile("promotions", "Promotions", "Prize promotions", Icons.Outlined.CardGiftcard, Color(0xFFDB2777), "promotions", superAdminOnly = true),
    Tile("insurance-cases", "Insurance Cases", "New-vehicle insurance pipeline", Icons.Outlined.VerifiedUser, TEAL, "insurance-cases"),
    Tile("reports", "Reports", "Sales, finance and dealer figures", Icons.Outlined.BarChart, StaffColors.blue, "reports"),
    Tile("permissions", "Permissions", "What each role can do", Icons.Outlined.Lock, Color(0xFF0B1220), "permissions", superAdminOnly = true),
    Tile("commissions", "Commissions", "Expected and received payouts", Icons.Outlined.Payments, TEAL, "commissions"),
    Tile("dealers", "Dealers", "Dealer outlets and cities", Icons.Outlined.Store, Color(0xFFB4872E), "dealers"),
    Tile("pricing", "Pricing", "Ex-showroom, road tax, insurance", Icons.Outlined.CurrencyRupee, Color(0xFF047857), "pricing"),
    Tile("custom-fields", "Custom Fields", "Extra fields on records", Icons.Outlined.TextFields, Color(0xFF7C3AED), "custom-fields"),
    Tile("offers", "Offers", "Discounts shown to customers", Icons.Outlined.LocalOffer, Color(0xFFDB2777), "offers"),
    Tile("fleets", "Fleets", "Fleet accounts", Icons.Outlined.LocalShipping, StaffColors.blue, "fleets"),
    Tile("users", "Users", "Staff users and roles", Icons.Outlined.People, Color(0xFF0B1220), "users"),
    Tile("colours", "Colours", "Exterior and interior colours", Icons.Outlined.Palette, Color(0xFFEF3030), "colours"),
    Tile("features", "Features", "Vehicle feature library", Icons.Outlined.Star, Color(0xFFB4872E), "features"),
)

/** Admin hub: a tile per admin page with its count; tapping a tile opens staff/admin/{page}. */
@Composable
fun AdminHubScreen(onBack: () -> Unit, onOpen: (String) -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val state by vm.state.collectAsState()
    val counts = remember { mutableStateOf<Map<String, Int>?>(null) }
    LaunchedEffect(Unit) { vm.load("admin/counts") }
    LaunchedEffect(state.data) {
        (state.data as? JsonObject)?.let { o -> counts.value = o.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.intOrNull?.let { k to it } }.toMap() }
    }
    val superAdmin = vm.user?.role == "SUPER_ADMIN"
    StaffScaffold("Admin", onBack) {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(14.dp)) {
            state.error?.let { StaffMessage(it, true) }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp), maxItemsInEachRow = 2) {
                TileRow(ADMIN_TILES.filter { !it.superAdminOnly || superAdmin }, onOpen, counts)
            }
        }
    }
}
