package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import com.solbenor.android.data.state.SellCarPhotos
import javax.inject.Inject

/** Exposes the injected sell-a-car photos store. */
class SellCarPhotosViewModel @Inject constructor(val store: SellCarPhotos) : ViewModel()
