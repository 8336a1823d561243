/*
 * Creates CatalogueViewModel objects from a CatalogueRepository, a Json instance and a
 * BrowseState, each pulled from a stored provider on every get() call. create() makes a new
 * factory each time rather than sharing one.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.repository.CatalogueRepository;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class CatalogueViewModel_Factory implements Factory<CatalogueViewModel> {
  private final Provider<CatalogueRepository> repoProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<BrowseState> browseProvider;

  public CatalogueViewModel_Factory(Provider<CatalogueRepository> repoProvider,
      Provider<Json> jsonProvider, Provider<BrowseState> browseProvider) {
    this.repoProvider = repoProvider;
    this.jsonProvider = jsonProvider;
    this.browseProvider = browseProvider;
  }

  @Override
  public CatalogueViewModel get() {
    // Each call yields a new view model, and any sharing of BrowseState comes from the browse
    // provider, not from this factory.
    return newInstance(repoProvider.get(), jsonProvider.get(), browseProvider.get());
  }

  public static CatalogueViewModel_Factory create(Provider<CatalogueRepository> repoProvider,
      Provider<Json> jsonProvider, Provider<BrowseState> browseProvider) {
    return new CatalogueViewModel_Factory(repoProvider, jsonProvider, browseProvider);
  }

  public static CatalogueViewModel newInstance(CatalogueRepository repo, Json json,
      BrowseState browse) {
    return new CatalogueViewModel(repo, json, browse);
  }
}
