/*
 * Creates CarDetailViewModel objects from a CatalogueRepository, a BrowseState and a
 * SavedStateHandle, each fetched from a stored provider when get() runs. Providers passed to
 * create() are kept as given, so no dependency is built until the first get().
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.SavedStateHandle;

import com.solbenor.android.data.repository.CatalogueRepository;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarDetailViewModel_Factory implements Factory<CarDetailViewModel> {
  private final Provider<CatalogueRepository> repoProvider;

  private final Provider<BrowseState> browseProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public CarDetailViewModel_Factory(Provider<CatalogueRepository> repoProvider,
      Provider<BrowseState> browseProvider, Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.browseProvider = browseProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public CarDetailViewModel get() {
    // The SavedStateHandle is fetched fresh from its provider on each call, so each view model
    // holds whatever handle the provider yields at that moment.
    return newInstance(repoProvider.get(), browseProvider.get(), savedStateProvider.get());
  }

  public static CarDetailViewModel_Factory create(Provider<CatalogueRepository> repoProvider,
      Provider<BrowseState> browseProvider, Provider<SavedStateHandle> savedStateProvider) {
    return new CarDetailViewModel_Factory(repoProvider, browseProvider, savedStateProvider);
  }

  public static CarDetailViewModel newInstance(CatalogueRepository repo, BrowseState browse,
      SavedStateHandle savedState) {
    return new CarDetailViewModel(repo, browse, savedState);
  }
}
