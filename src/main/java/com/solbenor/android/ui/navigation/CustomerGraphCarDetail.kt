package com.solbenor.android.ui.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.solbenor.android.ui.customer.CarDetailScreen

/** Car detail destination; enquiring opens the enquiry route for the chosen variant. */
class CustomerGraphCarDetail(
    private val navController: NavHostController,
) {
    @Composable
    fun Content() {
        // The callback gives the label last, but Routes.enquiry takes it first; keep this order.
        CarDetailScreen(
            onGetQuote = { brandId, modelId, variantId, label ->
                openEnquiry(navController, Routes.enquiry(label, brandId, modelId, variantId))
            },
        )
    }
}
