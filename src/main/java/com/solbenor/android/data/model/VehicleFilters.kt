/*
 * Holds vehicle filter selections as sets plus an optional price cap.
 */
package com.solbenor.android.data.model

/** All active filter selections (empty = no filter) */
data class VehicleFilters(
    val categories: Set<String> = emptySet(),
    val brands: Set<String> = emptySet(),
    val fuels: Set<String> = emptySet(),
    val transmissions: Set<String> = emptySet(),
    val maxPrice: Double = 0.0,
) {
    /**
     * Sums selected values plus one for a positive maxPrice, e.g. two brands and maxPrice 500000
     * give 3.
     */
    val activeCount: Int
        get() = categories.size + brands.size + fuels.size + transmissions.size + (if (maxPrice > 0) 1 else 0)
}
