package com.solbenor.android.ui.staff

import androidx.compose.runtime.Composable
import com.solbenor.android.data.model.str

/** Dealers as the pricing page reads them: {id, name, city}. */
fun dealersConfig(): CrudConfig = CrudConfig(
    "Dealers", "No dealers added yet.", "dealers", "dealers", { "dealers/$it" }, { "dealers/$it" },
    listOf(
        CrudField("name", "Name", placeholder = "e.g. Shree Motors"),
        CrudField("city", "City", placeholder = "e.g. Ahmedabad"),
        CrudField("phone", "Phone (optional)", FieldKind.PHONE, "Contact number", true),
    ),
    "Dealer", { it.str("name") ?: "" }, { d -> listOfNotNull(d.str("city"), d.str("phone")).filter { it.isNotBlank() }.joinToString(" · ") },
    "Dealer name and city are required.",
)

@Composable
fun AdminDealersScreen(onBack: () -> Unit) = AdminCrudScreen(dealersConfig(), onBack)
