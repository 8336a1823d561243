/*
 * Creates CasesViewModel objects from a CustomerRepository and a BrowseState, both obtained from
 * providers stored at construction and read anew on each get().
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.repository.CustomerRepository;
import com.solbenor.android.data.state.BrowseState;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CasesViewModel_Factory implements Factory<CasesViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  private final Provider<BrowseState> browseProvider;

  public CasesViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    this.repoProvider = repoProvider;
    this.browseProvider = browseProvider;
  }

  @Override
  public CasesViewModel get() {
    return newInstance(repoProvider.get(), browseProvider.get());
  }

  public static CasesViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<BrowseState> browseProvider) {
    return new CasesViewModel_Factory(repoProvider, browseProvider);
  }

  /**
   * Direct route for callers already holding both objects; get() also funnels through here, so a
   * constructor change needs edits to this call only.
   */
  public static CasesViewModel newInstance(CustomerRepository repo, BrowseState browse) {
    return new CasesViewModel(repo, browse);
  }
}
