/*
 * Creates CompareViewModel objects from a CatalogueRepository and a BrowseState, each pulled from
 * a stored provider whenever get() runs.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.repository.CatalogueRepository;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CompareViewModel_Factory implements Factory<CompareViewModel> {
  private final Provider<CatalogueRepository> repoProvider;

  private final Provider<BrowseState> browseProvider;

  public CompareViewModel_Factory(Provider<CatalogueRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    this.repoProvider = repoProvider;
    this.browseProvider = browseProvider;
  }

  @Override
  public CompareViewModel get() {
    // Both providers are asked again on every call, so each new view model gets whatever objects
    // they return at that moment, and nothing is cached here.
    return newInstance(repoProvider.get(), browseProvider.get());
  }

  public static CompareViewModel_Factory create(Provider<CatalogueRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    return new CompareViewModel_Factory(repoProvider, browseProvider);
  }

  public static CompareViewModel newInstance(CatalogueRepository repo, BrowseState browse) {
    return new CompareViewModel(repo, browse);
  }
}
