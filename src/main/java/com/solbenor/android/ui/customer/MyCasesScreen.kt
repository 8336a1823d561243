package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.LocalI18n
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.navigation.Routes
import com.solbenor.android.ui.theme.CustomerColors
import kotlinx.serialization.json.JsonElement

/** Language code the portal calls send as `lang`. */
@Composable
internal fun portalLang(): String = LocalI18n.current?.language?.collectAsState()?.value?.code ?: "en"

/** Red message with a Retry (or [label]) button, centred. */
@Composable
internal fun ErrorRetry(message: String, label: String = t("Retry"), onRetry: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = CustomerColors.red, fontSize = 13.sp, textAlign = TextAlign.Center)
        TextButton(onClick = onRetry) { Text(label) }
    }
}

/** My enquiries: active and past cases; [historyOnly] shows the past ones alone (Enquiry History). */
@Composable
fun MyCasesScreen(
    onOpenCase: (String) -> Unit,
    onStartEnquiry: () -> Unit,
    onSignIn: () -> Unit,
    makeEnquiryHref: (String) -> Unit,
    onBack: () -> Unit = {},
    historyOnly: Boolean = false,
    viewModel: CasesViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val lang = portalLang()
    LaunchedEffect(lang) { viewModel.load(lang) }
    val active = if (historyOnly) emptyList() else state.active
    StackHeaderFrame(t(if (historyOnly) "Enquiry History" else "My Enquiries"), onBack) {
        val error = state.error
        when {
            state.loading && state.active.isEmpty() && state.history.isEmpty() -> LoadingBlock()
            error != null -> ErrorRetry(error) { viewModel.load(lang) }
            active.isEmpty() && state.history.isEmpty() -> CenterMessage(
                t("Your enquiries will appear here."), CustomerColors.muted, Icons.Outlined.Description,
                t("No enquiries yet"), t("Browse Vehicles") to onStartEnquiry,
            )
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (active.isNotEmpty()) item { SectionLabel0(t("ACTIVE")) }
                items(active) { CaseRow(it, onOpenCase) }
                if (state.history.isNotEmpty()) item { SectionLabel0(t("HISTORY")) }
                items(state.history) { CaseRow(it, onOpenCase) }
                item { TextButton(onClick = { makeEnquiryHref(Routes.enquiry()) }) { Text(t("Make a new enquiry")) } }
            }
        }
    }
}

@Composable
private fun CaseRow(c: JsonElement, onOpenCase: (String) -> Unit) {
    val pending = num(c, "pendingActions")?.toInt() ?: 0
    IconRowCard(
        icon = Icons.Outlined.Description,
        title = str(c, "title") ?: str(c, "vehicleLabel") ?: t("Enquiry"),
        sub = listOfNotNull(str(c, "leadCode"), formatDate(str(c, "createdAt"))).joinToString(" · "),
        hint = if (pending > 0) t("{n} action(s) pending", "n" to pending) else "",
        badge = str(c, "statusTitle") ?: str(c, "status").orEmpty(),
        badgeColor = if (pending > 0) CustomerColors.red else CustomerColors.blue,
        onClick = { str(c, "id")?.let(onOpenCase) },
    )
}
