/*
 * Click handler that writes its fixed Quick value into the shared mutable state on each invoke.
 */
package com.solbenor.android.ui.customer

import androidx.compose.runtime.MutableState

class QuickSelectAction(private val quick: Quick, private val quickState: MutableState<Quick>) :
    () -> Unit {
    override fun invoke() {
        quickState.value = quick
    }
}
