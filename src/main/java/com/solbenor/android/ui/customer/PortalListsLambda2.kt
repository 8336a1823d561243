package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.jvm.functions.Function2

/**
 * Holds the captured values so the composable body can be called later as a plain (Composer, Int)
 * function.
 */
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
