/*
 * Renders one notification as a row whose text is read straight from a raw JsonElement through
 * str, not from a typed model. Read state comes from the caller as a separate flag.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.data.model.str
import com.solbenor.android.data.model.timeAgo
import com.solbenor.android.ui.theme.StaffColors
import kotlinx.serialization.json.JsonElement

// Notification list item: a gold dot marks unread entries, followed by the
// title, body and relative creation time.

@Composable
internal fun NotificationItemContent(
    read: Boolean,
    element: JsonElement,
) {
    Row(
        modifier = Modifier.padding(12.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Read items drop the dot entirely instead of reserving its space, so their text starts at
        // the row's padding edge.
        if (!read) {
            // With the row aligned to the top, the 5.dp top padding moves the 8.dp dot down toward
            // the title's first line.
            Box(
                modifier = Modifier
                    .padding(top = 5.dp)
                    .size(8.dp)
                    .background(StaffColors.gold, CircleShape),
            )
        }
        // Weight 1f gives this column all width left after the dot, so long text wraps within
        // maxLines.
        Column(modifier = Modifier.weight(1f)) {
            // A missing title becomes empty text through orEmpty, so the row still lays out.
            Text(
                str(element, "title").orEmpty(),
                color = StaffColors.ink,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
            )
            Text(
                str(element, "body").orEmpty(),
                color = StaffColors.muted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 3,
                modifier = Modifier.padding(top = 2.dp),
            )
            // The createdAt string goes to timeAgo unchanged, even when null.
            Text(
                timeAgo(str(element, "createdAt")),
                color = Color(0xFF98A2B3),
                fontSize = 10.5.sp,
                modifier = Modifier.padding(top = 6.dp),
            )
        }
    }
}
