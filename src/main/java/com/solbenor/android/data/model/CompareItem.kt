package com.solbenor.android.data.model

/** Item in Compare Cars list (model or variant). */
data class CompareItem(
    val brandName: String,
    val modelName: String,
    val brandSlug: String,
    val modelSlug: String,
    val minPrice: Double,
    val fuelTypes: List<String>,
    val transmissions: List<String>,
    val image: String?,
    val variantId: String? = null
)
