package com.solbenor.android.ui.customer

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solbenor.android.i18n.t
import com.solbenor.android.ui.theme.CustomerColors
import com.solbenor.android.ui.theme.rajdhaniBold

data class InsurerDirectoryEntry(val id: String, val name: String)

object InsurerDirectory {
    /** The carousel's insurers; ids are their names in snake case. */
    val all: List<InsurerDirectoryEntry> = INSURERS.map {
        InsurerDirectoryEntry(it.name.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_'), it.name)
    }
}

/** Lists the insurers; a tap returns the insurer's id in [EXTRA_PICKED_INSURER_ID]. Back cancels. */
class InsurerPickerActivity : ComponentActivity() {
    companion object { const val EXTRA_PICKED_INSURER_ID = "picked_insurer_id" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            Column(Modifier.fillMaxSize().background(CustomerColors.bg).statusBarsPadding()) {
                Text(t("Choose insurer"), Modifier.padding(18.dp), color = CustomerColors.ink, fontFamily = rajdhaniBold, fontSize = 22.sp)
                LazyColumn(Modifier.fillMaxSize()) {
                    items(InsurerDirectory.all.zip(INSURERS)) { (entry, ins) ->
                        Row(
                            Modifier.fillMaxWidth().background(CustomerColors.card).clickable { pick(entry) }.padding(horizontal = 18.dp, vertical = 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Image(painterResource(ins.logo), null, Modifier.size(36.dp))
                            Text(entry.name, color = CustomerColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }

    private fun pick(entry: InsurerDirectoryEntry) {
        InsuranceFileShare.insurerPicked(entry.id, entry.name)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_PICKED_INSURER_ID, entry.id))
        finish()
    }
}
