/*
 * Gives the settings screen localised text, the token manager and a way to clear the catalogue
 * cache.
 */
package com.solbenor.android.ui.customer

import androidx.lifecycle.ViewModel
import com.solbenor.android.data.network.TokenManager
import com.solbenor.android.data.repository.CatalogueRepository
import com.solbenor.android.i18n.I18n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Settings: cache clear and the session identity. */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    val i18n: I18n,
    private val catalogue: CatalogueRepository,
    val tokens: TokenManager,
) : ViewModel() {
    /**
     * Delegates straight to CatalogueRepository; no screen state changes here.
     */
    fun clearCache() = catalogue.clearCache()
}
