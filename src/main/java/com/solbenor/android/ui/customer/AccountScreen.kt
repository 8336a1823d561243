/*
 * Builds the account tab as one scrolling column: a profile header, a customer section, an
 * optional staff section, settings, help rows and a footer. AccountScreen reads the customer and
 * staff tokens and the compare list from AccountViewModel as Compose state, so a change in any of
 * them recomposes the screen and picks the signed-in or guest layout. SectionLabel, Group, RowItem
 * and GridCard are the shared building blocks it stacks. Row taps either pass a route string to
 * onNavigate or open an external app through an ACTION_VIEW intent.
 */
package com.solbenor.android.ui.customer

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

/**
 * Maps staff role codes to display labels; it is read only by the staff sign-out subtitle, where
 * an unknown code is shown as it stands.
 */
private val ROLE_LABEL_OLD = mapOf(
    "SUPER_ADMIN" to "Super Admin", "ADMIN" to "Admin", "MANAGER" to "Manager",
    "EXECUTIVE" to "Executive", "INSURANCE_STAFF" to "Insurance Staff",
)
/**
 * The same value is shown as the "Call us" subtitle and built into its tel: URI, so changing it
 * here changes both.
 */
private const val CONTACT_PHONE = "9000012345"

/** Account tab: profile header, grouped rows and sign-out. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AccountScreen(
    onTab: (NavTab) -> Unit, onNavigate: (String) -> Unit, onStaffLogin: () -> Unit,
    onStaffHome: () -> Unit, viewModel: AccountViewModel = hiltViewModel(),
) {
    // collectAsState turns both token flows into state, so when either becomes null the matching
    // section drops out on the next recomposition.
    val customerToken by viewModel.customerToken.collectAsState()
    val staffToken by viewModel.staffToken.collectAsState()
    val compare by viewModel.browse.compare.collectAsState()
    // The profile is fetched only while a token exists, and on every recomposition, because the
    // call is not wrapped in remember.
    val customer = if (customerToken != null) viewModel.customer() else null
    val staff = if (staffToken != null) viewModel.staff() else null
    val context = LocalContext.current
    // Both counters are remembered, so the hidden tap sequence survives recompositions between
    // taps but resets when the screen leaves composition.
    var footerTaps by remember { mutableIntStateOf(0) }
    var lastTapMs by remember { mutableLongStateOf(0L) }

    // Opens the URI in an external app; failures are ignored.
    fun open(uri: String) = runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }

    // Only the bottom inset is applied, so the last rows scroll clear of the bottom bar; the bar's
    // badge shows the compare list size.
    Scaffold(
        containerColor = CustomerColors.bg,
        bottomBar = { BottomNavBar(NavTab.ACCOUNT, compare.size, onTab) },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(bottom = pad.calculateBottomPadding()).verticalScroll(rememberScrollState())) {
            // ── Profile header ──
            Row(
                Modifier.fillMaxWidth().background(CustomerColors.card)
                    .clickable(enabled = customer != null) { onNavigate("edit-profile") }
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The avatar shows the name's first character in upper case; a missing or blank
                // name falls back to the person icon.
                Box(Modifier.size(52.dp).clip(CircleShape).background(CustomerColors.blue), contentAlignment = Alignment.Center) {
                    val initial = customer?.name?.takeIf { it.isNotBlank() }?.take(1)?.uppercase()
                    if (initial != null) Text(initial, color = Color.White, fontWeight = FontWeight.ExtraBold, fontSize = 20.sp)
                    else Icon(Icons.Filled.Person, null, tint = Color.White, modifier = Modifier.size(24.dp))
                }
                Column(Modifier.weight(1f)) {
                    Text(customer?.name ?: t("Guest"), fontFamily = rajdhaniBold, fontSize = 19.sp, color = CustomerColors.ink)
                    // Signed-in users see their mobileOrRole value here; guests see a prompt to
                    // log in.
                    Text(customer?.mobileOrRole ?: t("Login to track your enquiries"), color = CustomerColors.muted, fontSize = 12.5.sp)
                }
                // The chevron appears only when the header is clickable, which matches the enabled
                // flag on the row above.
                if (customer != null) Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFFC4CDD9))
            }
            // This 1dp line separates the header from the grey background below it.
            Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))

            SectionLabel(t("MY ACCOUNT"))
            if (customer != null) {
                // maxItemsInEachRow caps each row at three 108dp cards; FlowRow also wraps earlier
                // if the width cannot hold them.
                FlowRow(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    maxItemsInEachRow = 3,
                ) {
                    // accountGridContent returns a function applied to this FlowRow scope, so its
                    // cards come before the three fixed cards below.
                    accountGridContent(onNavigate)(this)
                    // These three cards always follow, in this order, for any signed-in customer.
                    GridCard(Icons.Outlined.History, "Enquiry History") { onNavigate("history") }
                    GridCard(Icons.Outlined.Lock, "Change PIN") { onNavigate("change-pin") }
                    GridCard(Icons.Outlined.DeleteOutline, "Delete Account") { onNavigate("delete-account") }
                }
                // An empty trailing lambda replaces the default chevron with nothing, and a null
                // subtitle hides the subtitle line.
                Group { RowItem(Icons.AutoMirrored.Filled.Logout, "Sign out", null, accent = CustomerColors.red, trailing = {}) { viewModel.logoutCustomer() } }
            } else {
                // Guests still get an Enquiry History row, with a subtitle asking them to log in,
                // plus a name-and-mobile login route.
                Group {
                    RowItem(Icons.Outlined.History, "Enquiry History", "Login to view your enquiries") { onNavigate("history") }
                    RowItem(Icons.AutoMirrored.Filled.Login, "Name Login (no OTP)", "Login with name + mobile number") { onNavigate("quick-login") }
                }
            }

            // The staff section depends only on the staff token, so a customer and a staff member
            // can both be signed in and both sections show.
            if (staff != null) {
                SectionLabel("STAFF")
                Group {
                    // onClick is passed by name because it is not the trailing lambda; the default
                    // chevron stays.
                    RowItem(Icons.Outlined.MenuBook, "Staff Panel", null, onClick = onStaffHome)
                    RowItem(
                        Icons.AutoMirrored.Filled.Logout,
                        "Sign out",
                        "${ROLE_LABEL_OLD[staff.mobileOrRole] ?: staff.mobileOrRole} · ${viewModel.staffId()}",
                        destructive = true, accent = CustomerColors.red, trailing = {},
                    ) { viewModel.logoutStaff() }
                }
            }

            // SettingsRowContent returns a composable that is invoked inside the group; no section
            // label precedes it.
            Group { SettingsRowContent(onNavigate)() }

            SectionLabel(t("HELP & SUPPORT"))
            Group {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
                // than placing the call.
                RowItem(Icons.Outlined.Call, "Call us", CONTACT_PHONE, accent = CustomerColors.blue) { open("tel:$CONTACT_PHONE") }
                // The wa.me link is opened as a normal web URI, so any app that handles it may
                // take it, and open() swallows the failure if none does.
                RowItem(Icons.AutoMirrored.Filled.Chat, "WhatsApp", "+91 90000 12345", accent = CustomerColors.green) { open("https://wa.me/919000012345") }
            }
            Group {
                RowItem(Icons.Outlined.AccountBalance, "Supported banks", "Partner banks we support", accent = CustomerColors.purple) { onNavigate("banks") }
                RowItem(Icons.Outlined.HelpOutline, "FAQ / How it works", "Process steps + answers", accent = CustomerColors.amber) { onNavigate("faq") }
                RowItem(Icons.Outlined.Star, "Rate our app", "Share your feedback", accent = CustomerColors.amber) { onNavigate("feedback") }
            }

            // Footer with a hidden tap counter (taps more than 2 s apart restart it, the fifth tap opens staff sign-in)
            if (staff == null) {
                // A null indication with its own interaction source removes the ripple, so the
                // footer gives no sign that it is tappable.
                val src = remember { MutableInteractionSource() }
                Box(
                    Modifier.fillMaxWidth()
                        .clickable(interactionSource = src, indication = null) {
                            // Starting from lastTapMs = 0, the first tap always gives a gap above
                            // 2000 ms and sets the count to 1.
                            val now = System.currentTimeMillis()
                            // Taps at 0, 1.5, 3.0, 4.0 and 5.9 s count up to 5; a gap of 2.5 s
                            // anywhere resets to 1. A gap of exactly 2000 ms still counts.
                            footerTaps = if (now - lastTapMs > 2000) 1 else footerTaps + 1
                            lastTapMs = now
                            // The count is cleared before the callback, so coming back to this
                            // screen starts a fresh sequence.
                            if (footerTaps >= 5) { footerTaps = 0; onStaffLogin() }
                        }
                        .padding(vertical = 28.dp),
                    contentAlignment = Alignment.Center,
                ) { Text("Acme Lending", color = CustomerColors.line, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center) }
            }
        }
    }
}

/**
 * Small uppercase-style caption placed above a group; its top padding separates it from the
 * previous block.
 */
@Composable fun SectionLabel(text: String) {
    Text(text, color = CustomerColors.muted, fontSize = 10.5.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp, modifier = Modifier.padding(start = 18.dp, top = 20.dp, bottom = 6.dp))
}

/** Card-coloured column with a thin line above and below its content. */
@Composable fun Group(content: @Composable () -> Unit) {
    // Padding is applied before background, so the 16dp top gap shows the screen colour and the
    // card colour starts below it.
    Column(Modifier.fillMaxWidth().padding(top = 16.dp).background(CustomerColors.card)) {
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
        content()
        Box(Modifier.fillMaxWidth().height(1.dp).background(CustomerColors.line))
    }
}

/**
 * Full-width tappable row with an icon, a bold title, an optional subtitle and a trailing slot
 * that defaults to a chevron.
 */
@Composable fun RowItem(
    icon: ImageVector, title: String, subtitle: String?, destructive: Boolean = false, accent: Color? = null,
    trailing: (@Composable () -> Unit)? = null, onClick: () -> Unit,
) {
    Column {
        // clickable comes before padding, so the whole padded area responds to taps.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // An explicit accent wins over destructive. The customer sign-out row passes a red tint
            // without destructive, so its icon is red but its label stays ink.
            Icon(icon, null, tint = accent ?: if (destructive) CustomerColors.red else CustomerColors.muted, modifier = Modifier.size(22.dp))
            Column(Modifier.weight(1f)) {
                // Only destructive turns the label red; accent never affects the label.
                Text(title, fontWeight = FontWeight.Bold, fontSize = 14.sp, color = if (destructive) CustomerColors.red else CustomerColors.ink)
                // A null subtitle leaves out the second line entirely, making the row shorter than
                // rows that have one.
                if (subtitle != null) Text(subtitle, color = CustomerColors.muted, fontSize = 11.5.sp)
            }
            // A null trailing draws the chevron; any lambda, even an empty one, replaces it.
            if (trailing != null) trailing() else Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFFC4CDD9), modifier = Modifier.size(20.dp))
        }
    }
}

/** Bordered square grid card (profile actions) with an icon and a label of up to two lines. */
@Composable fun GridCard(icon: ImageVector, label: String, onClick: () -> Unit) {
    val shape = androidx.compose.foundation.shape.RoundedCornerShape(14.dp)
    // Surface handles the click and clips to the rounded shape, and the fixed 108dp size keeps
    // every card the same square whatever the label length.
    Surface(onClick = onClick, shape = shape, color = CustomerColors.card,
        border = BorderStroke(1.dp, CustomerColors.line), modifier = Modifier.size(108.dp, 108.dp)) {
        // Six dp of padding leaves 96dp for the icon circle and the label, which is why labels are
        // held to two lines.
        Column(Modifier.padding(6.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            // Circular icon container
            Box(Modifier.size(40.dp).clip(CircleShape).background(Color(0xFFE6F0FF)), contentAlignment = Alignment.Center) {
                Icon(icon, null, tint = CustomerColors.blue, modifier = Modifier.size(22.dp))
            }
            // Labels longer than two lines at this size end in an ellipsis instead of growing the
            // card.
            Text(label, modifier = Modifier.padding(top = 8.dp), fontSize = 11.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink,
                textAlign = TextAlign.Center, lineHeight = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
