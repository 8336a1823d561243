/*
 * Draws one uploaded-document card from a JSON object, reading each field through str. The icon
 * depends on whether fileUrl is a PDF data URI. The title comes from the document's own title or
 * from its type, and a muted line shows the upload date. A status pill takes its label from
 * VERIFICATION_LABEL and its color from VERIFICATION_COLOR, both keyed by the same verification
 * status.
 */
package com.solbenor.android.ui.customer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.str
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

import kotlinx.serialization.json.JsonElement

/**
 * Document card: icon + bold title + "Uploaded <date>" + colored
 * verification StatusPill.
 */
object DocItemComposables {
    @Composable
    fun DocItem(d: JsonElement) {
        val isPdf = isPdfDataUri(str(d, "fileUrl"))
        // A missing status becomes an empty string, so both map lookups below take a non-null key.
        val v = str(d, "verificationStatus") ?: ""
        // A status with no entry in VERIFICATION_COLOR gets the muted color.
        val col = VERIFICATION_COLOR[v] ?: CustomerColors.muted

        CardBox {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(
                    Modifier.size(38.dp).clip(RoundedCornerShape(10.dp)).background(CustomerColors.blue.copy(alpha = 0.1f)),
                    contentAlignment = Alignment.Center,
                ) { Icon(if (isPdf) Icons.Outlined.Description else Icons.Outlined.Image, null, Modifier.size(20.dp), tint = CustomerColors.blue) }
                // Weight 1 lets the text column take the width left by the icon and the pill, so
                // the pill stays at the right edge.
                Column(Modifier.weight(1f)) {
                    // A non-blank documentTitle wins. Otherwise the label paired with documentType
                    // in DOC_TYPES is used. If the type is absent from DOC_TYPES, the raw type
                    // string is translated instead, and with no type at all t gets an empty
                    // string.
                    val title = str(d, "documentTitle")?.takeIf { it.isNotBlank() }
                        ?: t(DOC_TYPES.firstOrNull { it.first == str(d, "documentType") }?.second
                            ?: str(d, "documentType") ?: "")
                    Text(title, fontSize = 13.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink)
                    Text("${t("Uploaded")} ${formatDate(str(d, "uploadedAt"))}", fontSize = 11.sp, color = CustomerColors.muted, modifier = Modifier.padding(top = 2.dp))
                }
                // A status with no entry in VERIFICATION_LABEL shows its own value, passed through
                // t.
                StatusPill(t(VERIFICATION_LABEL[v] ?: v), col)
            }
        }
    }
}
