/*
 * Creates CaseDetailViewModel objects from a CustomerRepository and a SavedStateHandle, each
 * pulled from a stored provider whenever get() runs; create() is the provider-based route, and
 * newInstance() is the direct one.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.SavedStateHandle;

import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CaseDetailViewModel_Factory implements Factory<CaseDetailViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public CaseDetailViewModel_Factory(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.repoProvider = repoProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public CaseDetailViewModel get() {
    // The repository is read before the handle, matching the constructor's parameter order; both
    // are requested again on each call, so nothing is cached here.
    return newInstance(repoProvider.get(), savedStateProvider.get());
  }

  public static CaseDetailViewModel_Factory create(Provider<CustomerRepository> repoProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new CaseDetailViewModel_Factory(repoProvider, savedStateProvider);
  }

  public static CaseDetailViewModel newInstance(CustomerRepository repo,
      SavedStateHandle savedState) {
    return new CaseDetailViewModel(repo, savedState);
  }
}
