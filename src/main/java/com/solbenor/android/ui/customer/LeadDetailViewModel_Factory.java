/*
 * Builds LeadDetailViewModel for Dagger from a CustomerRepository and a SavedStateHandle. get()
 * resolves both providers and passes them, in that order, to newInstance, which invokes the
 * constructor.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.SavedStateHandle;

import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeadDetailViewModel_Factory implements Factory<LeadDetailViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  /**
   * The handle comes through a provider, so each view model gets whatever handle the binding
   * yields when get() runs.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public LeadDetailViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public LeadDetailViewModel get() {
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static LeadDetailViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new LeadDetailViewModel_Factory(repoProvider, savedStateProvider);
  }

  /**
   * Static, so callers that hold resolved objects can build the view model without providers.
   */
  public static LeadDetailViewModel newInstance(CustomerRepository repo,
      SavedStateHandle savedState) {
    return new LeadDetailViewModel(repo, savedState);
  }
}
