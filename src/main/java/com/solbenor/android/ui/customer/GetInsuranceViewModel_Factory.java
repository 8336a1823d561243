/*
 * Creates GetInsuranceViewModel for Dagger from a single CustomerRepository provider. get()
 * resolves the repository and passes it to newInstance, which calls the constructor.
 */
package com.solbenor.android.ui.customer;

import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetInsuranceViewModel_Factory implements Factory<GetInsuranceViewModel> {
  private final Provider<CustomerRepository> repoProvider;

  public GetInsuranceViewModel_Factory(Provider<CustomerRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public GetInsuranceViewModel get() {
    // Each call resolves the provider again and returns a new view model, not a cached one.
    return newInstance(repoProvider.get());
  }

  public static GetInsuranceViewModel_Factory create(Provider<CustomerRepository> repoProvider) {
    return new GetInsuranceViewModel_Factory(repoProvider);
  }

  public static GetInsuranceViewModel newInstance(CustomerRepository repo) {
    return new GetInsuranceViewModel(repo);
  }
}
