package com.solbenor.android.ui.customer

import com.solbenor.android.data.state.BrowseState

/** Adapt BrowseState's removeCompare to the (String) -> Unit callback used by the compare screen. */
private fun BrowseState.removeCompareRef(): (String) -> Unit = this::removeCompare
