/*
 * Keeps the arguments of one IconRowCard call so Compose can run it again. The class only stores
 * them; invoking it with a composer and change flags hands everything to portalListsLambda2Body,
 * which rebuilds the card.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.jvm.functions.Function2

class PortalListsLambda2(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val description: String,
    val footer: String,
    val amount: Long,
    val label: String,
    val onClick: () -> Unit,
    val count: Int,
    val total: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        portalListsLambda2Body(
            icon, title, subtitle, description, footer, amount, label, onClick, count, total, p1, p2
        )
    }
}

/**
 * Restart body of [IconRowCard]: amount is the badge colour's packed value, label the thumbnail;
 * count and total are Compose's change/default masks.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun portalListsLambda2Body(
    icon: ImageVector, title: String, subtitle: String, description: String, footer: String, amount: Long,
    label: String, onClick: () -> Unit, count: Int, total: Int, composer: Composer, changed: Int,
) {
    // amount.toULong() keeps the Long's 64 bits as they are, so a negative Long becomes the same
    // packed colour value rather than an error. The lambda is then called directly with the
    // caller's composer and flags.
    val body: @Composable () -> Unit = { IconRowCard(icon, title, subtitle, description, footer, Color(amount.toULong()), label, onClick) }
    (body as (Composer, Int) -> Unit)(composer, changed)
}
