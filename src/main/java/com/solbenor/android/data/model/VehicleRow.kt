package com.solbenor.android.data.model

/** Vehicle model row with its price, fuel, transmission and variant summary. */
data class VehicleRow(
    val brandName: String,
    val modelName: String,
    val brandSlug: String,
    val modelSlug: String,
    val category: String,
    val minPrice: Double,
    val fuelTypes: List<String>,
    val transmissions: List<String>,
    val variantCount: Int,
    val variantNames: List<String>,
    val image: String?,
    val isPopular: Boolean,
    val isLatest: Boolean,
    val isUpcoming: Boolean,
)
