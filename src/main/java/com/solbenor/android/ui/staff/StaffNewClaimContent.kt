/*
 * Renders a customer picker whose branch depends on whether the caller-owned customer holder is
 * null: a selected-customer row, or a search field with a result list. Every state holder comes
 * from the caller and is written here. Typing updates query, searching and results; tapping a
 * result fills customer, which switches to the selected view. The clear control nulls customer and
 * blanks query, switching back to an empty search. Searches run in the caller's scope through
 * vm.searchCustomers.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement

/**
 * Customer picker of the new claim screen. Shows the selected customer
 * with a clear button, or a search field with up to eight matching
 * customers to pick from.
 */
@Composable
fun StaffNewClaimContent(
  customer: MutableState<JsonElement?>,
  query: MutableState<String>,
  scope: CoroutineScope,
  vm: StaffDataViewModel,
  results: MutableState<List<JsonElement>>,
  searching: MutableState<Boolean>,
) {
  // Reading customer.value here subscribes this composable, so the branch flips whenever the
  // holder changes.
  val sel = customer.value
  if (sel != null) {
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
      Column(Modifier.weight(1f)) {
        // A missing name or mobile field renders as empty text.
        Text(sel.str("name") ?: "", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Text(sel.str("mobile") ?: "", color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 1.dp))
      }
      Text("✕", color = StaffColors.muted, fontSize = 16.sp,
        modifier = Modifier.clickable { customer.value = null; query.value = "" }.padding(6.dp))
    }
  } else {
    Column {
      LineField(label = "Search", value = query.value, onChange = { q ->
        query.value = q
        // Only search once at least two non-blank characters are typed.
        if (q.trim().length < 2) {
          // For example, typing "a " trims to length 1, so the list and spinner clear at once; any
          // pending callback is then ignored, since "a " no longer equals its query.
          results.value = emptyList()
          searching.value = false
        } else {
          searching.value = true
          // Every qualifying keystroke launches its own search, and only a callback whose query
          // still matches the field sets the results and hides the spinner.
          scope.launch {
            // The callback's second argument is ignored.
            vm.searchCustomers(q) { list, _ ->
              if (query.value == q) {
                searching.value = false
                results.value = list
              }
            }
          }
        }
      },
        placeholder = "Search customer by name or mobile", singleLine = true)
      if (searching.value) {
        androidx.compose.material3.CircularProgressIndicator(Modifier.padding(10.dp).size(18.dp),
          color = StaffColors.gold, strokeWidth = 2.dp)
      }
      // Only the first eight entries are drawn, though results keeps the full list.
      results.value.take(8).forEach { r ->
        Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
        Column(Modifier.fillMaxWidth().clickable {
          customer.value = r
          // Emptying results keeps a stale list from showing when the picker returns to search
          // mode.
          results.value = emptyList()
        }.padding(horizontal = 18.dp, vertical = 10.dp)) {
          Text(r.str("name") ?: "", color = StaffColors.ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
          Text(r.str("mobile") ?: "", color = StaffColors.muted, fontSize = 11.5.sp, modifier = Modifier.padding(top = 1.dp))
        }
      }
    }
  }
}
