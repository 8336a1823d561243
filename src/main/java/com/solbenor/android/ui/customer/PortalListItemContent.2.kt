package com.solbenor.android.ui.customer

import androidx.compose.runtime.Composable

import com.solbenor.android.data.model.obj
import com.solbenor.android.data.model.str

import kotlinx.serialization.json.JsonElement

/** Payment card: amount, status, linked policy and payment details. */
object PortalListItemContent {
    @Composable operator fun invoke(element: JsonElement) {
        // A missing status becomes "", so the map lookups fall back.
        val status = element.str("status") ?: ""
        // A null policy is passed through and shown as not linked.
        val policy = element.obj("policy")
        CardBox {
            PolicyStatusContent(policy, element, status).Content()
        }
    }
}
