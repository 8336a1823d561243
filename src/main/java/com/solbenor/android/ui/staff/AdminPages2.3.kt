package com.solbenor.android.ui.staff

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.bool
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Sets the order of the filter chips and of the toggle chips on each permission. These exact
 * strings are sent as "role" in toggle requests.
 */
private val PERM_ROLES = listOf("SUPER_ADMIN", "SALES_ADMIN", "FINANCE_ADMIN", "DEALER_MANAGER",
    "DEALER_EXECUTIVE", "FINANCE_EXECUTIVE", "INSURANCE_EXECUTIVE", "CUSTOMER")

@Composable
fun AdminPermissionsScreen(onBack: () -> Unit, vm: StaffDataViewModel = hiltViewModel()) {
    val s by vm.state.collectAsState()
    var expanded by remember { mutableStateOf<String?>(null) }
    var roleFilter by remember { mutableStateOf<String?>(null) }
    // Local toggle results keyed "ROLE:code". They win over the loaded matrix and are never
    // cleared, so a toggle stays visible until this screen leaves composition.
    var overrides = remember { mutableStateMapOf<String, Boolean>() }   // "ROLE:code" -> bool
    var err by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    // A local toggle wins over the role's grant from the server matrix.
    fun granted(p: JsonElement, role: String): Boolean =
        overrides["$role:${str(p, "code")}"] ?: bool(obj(p, "roles"), role)

    // Keyed on Unit, so this runs once when the screen enters composition. Any role other than
    // SUPER_ADMIN is sent back without loading the matrix.
    LaunchedEffect(Unit) {
        if (vm.getUser()?.role != "SUPER_ADMIN") onBack() else vm.load("permissions/matrix")
    }

    // Anything other than a JSON array, including null while nothing is loaded, gives an empty
    // list and "0 permissions across 0 modules".
    val rows = (s.data as? JsonArray) ?: JsonArray(emptyList())
    // groupBy keeps the order in which modules first appear. Rows without a module fall under the
    // empty key.
    val modules = rows.groupBy { str(it, "module") ?: "" }

    StaffScaffold("Permissions", onBack) {
        // While loading, only the spinner is drawn, and the header and filters are hidden.
        if (s.loading) { StaffLoading(); return@StaffScaffold }
        Column(Modifier.fillMaxSize()) {
            Column(Modifier.padding(start = 18.dp, end = 18.dp, top = 14.dp, bottom = 4.dp)) {
                Text("${rows.size} permissions across ${modules.size} modules",
                    fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.Ink)
                Text("Pick a role to see and toggle exactly what it can do.",
                    color = StaffColors.Muted, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
            }

            Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 14.dp).padding(top = 10.dp),
                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                Chip("All Roles", roleFilter == null, StaffColors.Ink) { roleFilter = null }
                PERM_ROLES.forEach { r ->
                    val col = ROLE_COLOR[r] ?: StaffColors.Gold
                    Surface(onClick = { roleFilter = r }, shape = RoundedCornerShape(20.dp),
                        color = if (roleFilter == r) col else StaffColors.Card,
                        border = BorderStroke(1.dp, if (roleFilter == r) col else StaffColors.Line)) {
                        // Underscores are replaced only for display. The raw role string stays the
                        // filter value.
                        Text(r.replace("_"," "), Modifier.padding(horizontal = 11.dp, vertical = 7.dp),
                            color = if (roleFilter == r) Color.White else col, fontSize = 11.5.sp, fontWeight = FontWeight.ExtraBold,
                            maxLines = 1, softWrap = false)
                    }
                }
            }

            (err ?: s.error)?.let { StaffMessage(it, true) }

            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(start = 14.dp, end = 14.dp, top = 14.dp, bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                modules.forEach { (mod, perms) ->
                    item {
                        Card {
                            // Only one module is open at a time. Tapping the open one closes it.
                            Column(Modifier.clickable { expanded = if (expanded == mod) null else mod }) {
                                Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text("$mod module", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, color = StaffColors.Ink)
                                        Text("${perms.size} permissions", color = StaffColors.Muted, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
                                    }
                                    Text(if (expanded == mod) "▾" else "▸", color = StaffColors.Muted, fontSize = 13.sp)
                                }
                                if (expanded == mod) Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                                    perms.forEach { p ->
                                        val visibleRoles = if (roleFilter != null) listOf(roleFilter!!) else PERM_ROLES
                                        Column(Modifier.padding(vertical = 6.dp)) {
                                            Text(str(p, "label") ?: "", fontSize = 12.5.sp, fontWeight = FontWeight.Bold, color = StaffColors.Ink)
                                            Text(str(p, "code") ?: "", color = StaffColors.Muted, fontSize = 10.sp, fontFamily = FontFamily.Monospace, modifier = Modifier.padding(top = 2.dp))
                                            // Each permission gets its own scroll state, so chip
                                            // rows scroll independently.
                                            Row(Modifier.padding(top = 5.dp).horizontalScroll(rememberScrollState()),
                                                verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                                visibleRoles.forEach { role ->
                                                    val on = granted(p, role)
                                                    // `on` is read during composition, so each tap flips
                                                    // whatever state was last drawn. For example, an ON
                                                    // chip tapped becomes OFF and "allowed" is sent as
                                                    // false.
                                                    Surface(
                                                        onClick = {
                                                            val v = !on
                                                            overrides["$role:${str(p, "code")}"] = v
                                                            err = null
                                                            scope.launch {
                                                                // Optimistic update: the chip flips before the
                                                                // request is sent. On failure the key is set back to
                                                                // the value from before the tap and the error is
                                                                // shown. On success nothing is re-read and the
                                                                // override stands.
                                                                vm.api.post("permissions/toggle",
                                                                    mapOf("role" to role, "permissionCode" to (str(p, "code") ?: ""), "allowed" to v),
                                                                    StaffSerializers.moduleResp)
                                                                    .onFailure { e ->
                                                                        overrides["$role:${str(p, "code")}"] = !v
                                                                        err = e.message
                                                                    }
                                                            }
                                                        },
                                                        shape = RoundedCornerShape(7.dp),
                                                        color = if (on) StaffColors.Green else StaffColors.Bg,
                                                        border = BorderStroke(1.dp, if (on) StaffColors.Green else StaffColors.Line)
                                                    ) {
                                                        Row(Modifier.padding(horizontal = 8.dp, vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                                                            Text(if (on) "✓" else "—",
                                                                color = if (on) Color.White else StaffColors.Muted, fontSize = 10.sp); Spacer(Modifier.weight(1f).padding(start = 4.dp))
                                                            Text(role.replace("_"," "), color = if (on) Color.White else StaffColors.Ink, fontSize = 9.5.sp, fontWeight = FontWeight.Bold, maxLines = 1, softWrap = false)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        HorizontalDivider(color = StaffColors.Line)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
