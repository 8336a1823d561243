/*
 * Turns a tapped quick-menu item into its action. MenuPressAction captures the item, view model,
 * navigation callbacks, URI handler and filter state, and on invoke passes them with the item's
 * key to homeScreenMenuPress. That function picks one branch by key and either updates the browse
 * filters, calls a callback or opens a link.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.State
import androidx.compose.ui.platform.UriHandler
import com.solbenor.android.data.model.VehicleFilters

class MenuPressAction(
    private val menuItem: MenuItem,
    private val viewModel: CatalogueViewModel,
    private val onUsedCars: () -> Unit,
    private val onSellCar: () -> Unit,
    private val onCategories: () -> Unit,
    private val onLoanCalculator: () -> Unit,
    private val onInsurance: () -> Unit,
    private val uriHandler: UriHandler,
    private val filters: State<VehicleFilters>,
) : () -> Unit {
    override fun invoke() {
        homeScreenMenuPress(
            viewModel,
            onUsedCars,
            onSellCar,
            onCategories,
            onLoanCalculator,
            onInsurance,
            uriHandler,
            filters,
            menuItem.key,
        )
    }
}

/** Same branches as HomeScreen's quick menu; an unknown key does nothing. */
internal fun homeScreenMenuPress(
    viewModel: CatalogueViewModel, onUsedCars: () -> Unit, onSellCar: () -> Unit, onCategories: () -> Unit,
    onLoanCalculator: () -> Unit, onInsurance: () -> Unit, uriHandler: UriHandler, filters: State<VehicleFilters>, key: String,
) {
    // filters.value is read at press time, so "newCar" copies the current filters and replaces
    // only their first constructor property with the set holding "CAR", because copy takes an
    // unnamed argument by position.
    when (key) {
        "newCar" -> viewModel.browse.setFilters(filters.value.copy(setOf("CAR")))
        "usedCar" -> onUsedCars()
        "sellUsedCar" -> onSellCar()
        "insurance" -> onInsurance()
        "newCarLoan" -> onCategories()
        "usedCarLoan" -> onLoanCalculator()
        "whatsapp" -> uriHandler.openUri("https://wa.me/915550100200")
    }
}
