/*
 * Callable that forwards each invocation to the view model's refresh().
 */
package com.solbenor.android.ui.customer

class RefreshAction(private val viewModel: CatalogueViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
