package com.solbenor.android.ui.customer

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors

/** DocTile — a picked document with a real thumbnail (image) or a PDF badge. Shows a spinner
 *  while the picked document is being converted; taps are ignored meanwhile. */
@Composable
private fun DocTile(d: DocKey, uri: String?, converting: Boolean, onClick: () -> Unit) {
    val navy = CustomerColors.blue
    // The tile keeps its normal look while converting, but the tap is dropped here rather than by
    // disabling the Surface.
    Surface(onClick = { if (!converting) onClick() }, shape = RoundedCornerShape(10.dp),
        color = CustomerColors.card, border = BorderStroke(1.dp, CustomerColors.line),
        modifier = Modifier.size(104.dp)) {
        Box(Modifier.fillMaxSize().padding(6.dp), contentAlignment = Alignment.Center) {
            // Branch order matters. Converting comes first, so the spinner replaces any existing
            // thumbnail. The PDF check comes before the plain uri branch, so a PDF data URI never
            // reaches AsyncImage as an image.
            when {
                converting -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = navy)
                    Text(t("Converting…"), fontSize = 9.5.sp, color = CustomerColors.ink, fontWeight = FontWeight.Bold)
                }
                uri != null && isPdfDataUri(uri) -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top) {
                    Icon(Icons.Outlined.Description, null, tint = Color(0xFFC0392B), modifier = Modifier.size(26.dp))
                    Text("PDF", fontSize = 9.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.5.sp, color = Color(0xFFC0392B))
                    Text(t(d.label), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink, textAlign = TextAlign.Center, maxLines = 2)
                }
                // Crop fills the tile inside the 6dp padding, so the edges of non-square images
                // are cut off.
                uri != null -> AsyncImage(model = uri, contentDescription = null,
                    modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                else -> Column(horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top) {
                    Icon(d.icon, null, tint = CustomerColors.muted, modifier = Modifier.size(22.dp))
                    // Labels are capped at two lines so long names don't push past the fixed 104dp
                    // tile.
                    Text(t(d.label), modifier = Modifier.padding(top = 4.dp), fontSize = 9.5.sp, fontWeight = FontWeight.Bold, color = CustomerColors.ink, textAlign = TextAlign.Center, maxLines = 2)
                }
            }
            // This badge is declared after the content, so it draws on top of it in the corner. It
            // keys only on uri, so a tile that already has a document shows the check even while
            // converting.
            Box(modifier = Modifier.align(Alignment.TopEnd).size(18.dp).clip(CircleShape)
                .background(if (uri != null) Color(0xFF0F766E) else navy.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center) {
                Icon(if (uri != null) Icons.Filled.Check else Icons.Filled.Add, null,
                    tint = if (uri != null) Color.White else navy, modifier = Modifier.size(12.dp))
            }
        }
    }
}
