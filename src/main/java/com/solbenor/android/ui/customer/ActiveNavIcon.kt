/*
 * Draws a navigation icon as a reusable composable function object: a 13 dp icon with no content
 * description, tinted white when active and in the theme's muted colour otherwise, followed by a
 * spacer box.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.solbenor.android.ui.theme.CustomerColors

class ActiveNavIcon(private val active: Boolean, private val icon: ImageVector) : @Composable
() -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            icon,
            null,
            Modifier
                .size(13.dp)
                .padding(end = 0.dp),
            tint = (if (active) Color.White else CustomerColors.muted)
        )
        // Emitted as a sibling after the icon, this box takes 5 dp of width and draws nothing.
        Box(
            Modifier
                .width(5.dp)
        )
    }
}
