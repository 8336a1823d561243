/*
 * Shows guided-photo progress as one row with a camera icon, two lines of text and a trailing
 * chevron. The headline reads the photos map during composition, so a new State value recomposes
 * it and switches it from a prompt to a taken-of-total count.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.state.PHOTO_CHECKLIST
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

/** Guided-photos row — count of taken photos (or a prompt) + chevron. */
@Composable
fun GuidedPhotosRow(photos: State<Map<String, String>>) {
    Row(
        Modifier.padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(Icons.Filled.CameraAlt, null, Modifier.size(18.dp), tint = CustomerColors.blue)
        // Weight 1 gives the text column all the width left after both icons, which pushes the
        // chevron to the far end.
        Column(Modifier.weight(1f)) {
            // An empty map shows the prompt. Otherwise count is the map's entry count and total is
            // the checklist's size, so 3 entries against a 5-item checklist pass count 3 and total
            // 5.
            Text(
                if (photos.value.isNotEmpty())
                    t("{count} of {total} photos taken", "count" to photos.value.size, "total" to PHOTO_CHECKLIST.size)
                else t("Take Guided Photos"),
                color = CustomerColors.ink,
                fontSize = 13.5.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                t("Voice-guided — shows exactly which angle to shoot next"),
                color = CustomerColors.muted,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 1.dp),
            )
        }
        // Like the leading icon, the chevron has no content description.
        Icon(Icons.Filled.ChevronRight, null, tint = Color(0xFFC4CDD9))
    }
}
