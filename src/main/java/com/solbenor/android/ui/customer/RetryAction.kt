/*
 * Callable that forwards each invocation to the view model's retry().
 */
package com.solbenor.android.ui.customer

class RetryAction(private val viewModel: CatalogueViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
