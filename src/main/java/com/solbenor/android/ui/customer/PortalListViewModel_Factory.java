/*
 * Creates PortalListViewModel for Dagger from a CustomerRepository and a BrowseState. It resolves
 * both providers on each get() and passes them to newInstance.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.repository.CustomerRepository;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PortalListViewModel_Factory implements Factory<PortalListViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  private final Provider<BrowseState> browseProvider;

  public PortalListViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    this.repoProvider = repoProvider;
    this.browseProvider = browseProvider;
  }

  @Override
  public PortalListViewModel get() {
    // The repository is resolved before the browse state, matching the constructor order, and
    // every call yields a fresh view model.
    return newInstance(repoProvider.get(), browseProvider.get());
  }

  public static PortalListViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    return new PortalListViewModel_Factory(repoProvider, browseProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies.
   */
  public static PortalListViewModel newInstance(CustomerRepository repo, BrowseState browse) {
    return new PortalListViewModel(repo, browse);
  }
}
