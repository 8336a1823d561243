/*
 * Renders the extra policy fields from the EXTRA_FIELDS table in the same map-backed LineField
 * style, then lists entries parsed from the "policyExtraJson" form value as read-only "key: value"
 * text beneath a divider.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.ui.theme.StaffColors

@Composable
internal fun StaffPolicyExtraFields(
    form: SnapshotStateMap<String, String>,
) {
    // Each entry destructures to key, label and isDate. A key found in EXTRA_NUMBERS gets the
    // Number keyboard and any other key gets Text. Only the row with idx 0 draws a top divider.
    EXTRA_FIELDS.forEachIndexed { idx, (key, label, isDate) ->
        LineField(
            label = label,
            value = fieldValue(form, key),
            onChange = { setField(form, key, it) },
            keyboard = if (key in EXTRA_NUMBERS) KeyboardType.Number else KeyboardType.Text,
            isDate = isDate,
            topDivider = idx == 0,
        )
    }
    // The stored string is parsed again on every composition, so the list below follows the
    // current form value.
    val extras = parseExtra(fieldValue(form, "policyExtraJson"))
    // With an empty result, neither the divider nor the column is drawn.
    if (extras.isNotEmpty()) {
        // A full-width 1.dp Box with the Line colour acts as the horizontal rule.
        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.Line))
        Column(Modifier.padding(horizontal = 18.dp, vertical = 10.dp)) {
            // Top padding is 0.dp for idx 0 and 4.dp after that, so gaps appear only between
            // lines. For example, three entries get 0, 4 and 4.
            extras.forEachIndexed { idx, (k, v) ->
                Text(
                    "$k: $v",
                    modifier = Modifier.padding(top = if (idx > 0) 4.dp else 0.dp),
                    color = StaffColors.Ink,
                    fontSize = 12.5.sp,
                )
            }
        }
    }
}
