package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector
import com.solbenor.android.data.repository.PortalList
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/**
 * Captures every argument the body needs, including the three trailing Int values, so the call can
 * run later as a (Composer, Int) function.
 */
class PortalListsLambda5(
    val list: PortalList,
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val onBack: () -> Unit,
    val onSelect: (PortalListSelection?) -> Unit,
    val selection: Pair<*, *>?,
    val label: String,
    val onChange: (PortalListFilterSort) -> Unit,
    val model: PortalListViewModel,
    val itemContent: (PortalListRow?, PortalListIds, Int) -> Unit,
    val headerContent: (PortalListFilterSort?, Function1<PortalListRow?, Boolean>, Int) -> Unit,
    val description: Int,
    val footer: Int,
    val mask: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // Arguments pass in declared order, with the composer and int last.
        portalListsLambda5Body(
            list, title, subtitle, icon, onBack, onSelect, selection, label, onChange, model,
            itemContent, headerContent, description, footer, mask, p1, p2
        )
    }
}
