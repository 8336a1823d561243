/*
 * Shows a staff-facing price history built from two shared states: a loading flag and a list of
 * JSON price entries. Whoever holds those states updates them, and because invoke reads both
 * inside composition, any change recomposes this view. While loading, only a small spinner
 * appears. An empty list shows a placeholder message. Otherwise each entry gets a divider above a
 * row with its price, location scope and effective date.
 */
package com.solbenor.android.ui.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solbenor.android.data.model.formatDate
import com.solbenor.android.data.model.groupIndian
import com.solbenor.android.data.model.num
import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str
import com.solbenor.android.ui.theme.StaffColors

import kotlinx.serialization.json.JsonElement

// Price history of the selected variant: a spinner while loading, otherwise one row per price entry.
internal class AdminPricingHistoryContent(private val loadingHistory:MutableState<Boolean>,private val history:MutableState<List<JsonElement>>){
@Composable operator fun invoke(){
Column(Modifier,Arrangement.Top,Alignment.Start){Text("History",color=StaffColors.ink,fontSize=13.5.sp,fontWeight=FontWeight.ExtraBold,modifier=Modifier.padding(bottom=4.dp))
// Loading wins over the list, so old entries stay hidden until the flag clears.
if(loadingHistory.value){CircularProgressIndicator(color=StaffColors.gold,strokeWidth=2.dp,modifier=Modifier.size(18.dp))}
else if(history.value.isEmpty()){Text("No price entries yet for this variant.",color=StaffColors.muted,fontSize=12.5.sp)}
else{history.value.forEach {h->Box(Modifier.fillMaxWidth().height(1.dp).background(StaffColors.line))
// When num yields null, the price shows as zero rather than the entry being skipped.
Row(Modifier.fillMaxWidth().padding(vertical=8.dp),Arrangement.SpaceBetween,Alignment.CenterVertically){Column(){val price=h.num("exShowroomPrice")?:0.0
Text("₹"+groupIndian(price),color=StaffColors.ink,fontSize=13.5.sp,fontWeight=FontWeight.Bold)
val dealerName=h.obj("dealer").str("name")
// Scope is picked in order: dealer name, then a non-blank city, else "Global". For example, no
// dealer and a city of "  " gives "Global".
val locText=if(dealerName!=null)"Dealer: $dealerName"
else {val city=h.str("city")
if(!city.isNullOrBlank())"City: $city"else"Global"}
Text(locText,color=StaffColors.muted,fontSize=11.sp,modifier=Modifier.padding(top=1.dp))}
// The effective date sits at the right edge because of SpaceBetween.
Text(formatDate(h.str("effectiveFrom")),color=StaffColors.muted,fontSize=11.sp)}}}}}
}
