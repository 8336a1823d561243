/*
 * Creates UsedCarDetailViewModel for Dagger from a CustomerRepository and a SavedStateHandle.
 * get() resolves both and passes them to newInstance, which calls the constructor.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.SavedStateHandle;

import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UsedCarDetailViewModel_Factory implements Factory<UsedCarDetailViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  /**
   * Resolved on each get(), so each view model receives the handle the binding supplies at
   * creation time.
   */
  private final Provider<SavedStateHandle> savedStateProvider;

  public UsedCarDetailViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public UsedCarDetailViewModel get() {
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static UsedCarDetailViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new UsedCarDetailViewModel_Factory(repoProvider, savedStateProvider);
  }

  /**
   * Lets callers that already hold both objects build the view model without providers.
   */
  public static UsedCarDetailViewModel newInstance(CustomerRepository repo,
      SavedStateHandle savedState) {
    return new UsedCarDetailViewModel(repo, savedState);
  }
}
