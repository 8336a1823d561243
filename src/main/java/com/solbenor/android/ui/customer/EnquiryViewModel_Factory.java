/*
 * Builds EnquiryViewModel instances for Dagger. The constructor stores one provider per
 * dependency, and get() pulls a value from each and hands them to newInstance, which calls the
 * view-model constructor directly.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.SavedStateHandle;

import com.solbenor.android.data.repository.AuthRepository;
import com.solbenor.android.data.repository.CustomerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnquiryViewModel_Factory implements Factory<EnquiryViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<CustomerRepository> customersProvider;

  private final Provider<SavedStateHandle> savedStateProvider;

  public EnquiryViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<CustomerRepository> customersProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    this.authProvider = authProvider;
    this.customersProvider = customersProvider;
    this.savedStateProvider = savedStateProvider;
  }

  @Override
  public EnquiryViewModel get() {
    // Providers are read in constructor-parameter order: auth, then customers, then saved state.
    // Each call to get() builds a new view model.
    return newInstance(authProvider.get(), customersProvider.get(), savedStateProvider.get());
  }

  public static EnquiryViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<CustomerRepository> customersProvider,
      Provider<SavedStateHandle> savedStateProvider) {
    return new EnquiryViewModel_Factory(authProvider, customersProvider, savedStateProvider);
  }

  /**
   * Takes dependencies that are already resolved, so callers holding the objects can skip the
   * providers.
   */
  public static EnquiryViewModel newInstance(AuthRepository auth, CustomerRepository customers,
      SavedStateHandle savedState) {
    return new EnquiryViewModel(auth, customers, savedState);
  }
}
