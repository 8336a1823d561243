/*
 * Keeps the arguments of one PortalListScreen call and, when invoked with a composer and change
 * flags, hands them to portalListsLambda5Body, which adapts the stored callbacks to the shapes the
 * screen takes and runs it under that composer.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.vector.ImageVector
import com.solbenor.android.data.repository.PortalList
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

/**
 * Constructor order matches portalListsLambda5Body's parameters, and invoke forwards the fields in
 * that order, so moving one field shifts values between same-typed slots such as the three
 * trailing Ints.
 */
class PortalListsLambda5(
    val list: PortalList,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val onBack: () -> Unit,
    val onSelect: (NavTab?) -> Unit,
    val selection: Pair<*, *>?,
    val label: String,
    val onChange: (JsonElement) -> Unit,
    val model: PortalListViewModel,
    val itemContent: (JsonArray?, Composer, Int) -> Unit,
    val headerContent: (JsonElement?, Function1<JsonArray?, Boolean>, Int) -> Unit,
    val description: Int,
    val footer: Int,
    val mask: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        portalListsLambda5Body(
            list, title, subtitle, icon, onBack, onSelect, selection, label, onChange, model,
            itemContent, headerContent, description, footer, mask, p1, p2
        )
    }
}

/**
 * Restart body of [PortalListScreen] in decompiled argument order: itemContent is the compiled
 * header, headerContent the compiled row; the three Ints are Compose's change/default masks.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun portalListsLambda5Body(
    list: PortalList, title: String, subtitle: String, icon: ImageVector, onBack: () -> Unit,
    onSelect: (NavTab?) -> Unit, selection: Pair<*, *>?, label: String, onChange: (JsonElement) -> Unit,
    model: PortalListViewModel, itemContent: (JsonArray?, Composer, Int) -> Unit,
    headerContent: (JsonElement?, Function1<JsonArray?, Boolean>, Int) -> Unit,
    description: Int, footer: Int, mask: Int, composer: Composer, changed: Int,
) {
    // The cast is unchecked, so a lambda whose second parameter really expects a Function1 fails
    // only when row is called, not here.
    val row = headerContent as (JsonElement, Composer, Int) -> Unit
    // The onChange wrapper returns true after every forward. Selection is cast to Pair<String, ()
    // -> Unit>?, with null passing through. Both content lambdas get currentComposer with flags 0,
    // so no change information from the caller reaches them.
    val body: @Composable () -> Unit = {
        PortalListScreen(
            list, title, subtitle, icon, onBack, { tab: NavTab -> onSelect(tab) }, selection as Pair<String, () -> Unit>?, label,
            { change: JsonElement -> onChange(change); true }, model, { all -> itemContent(all, currentComposer, 0) }, { e -> row(e, currentComposer, 0) },
        )
    }
    (body as (Composer, Int) -> Unit)(composer, changed)
}
