/*
 * Creates StaffDataViewModel objects for dependency injection: create() stores a StaffRepository
 * provider, and each get() asks it for a repository and hands that to newInstance(), which calls
 * the constructor.
 */
package com.solbenor.android.ui.staff;

import com.solbenor.android.data.repository.StaffRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StaffDataViewModel_Factory implements Factory<StaffDataViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public StaffDataViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StaffDataViewModel get() {
    // A new ViewModel results from every call, and whether the repository is shared depends on the
    // provider's scope.
    return newInstance(repoProvider.get());
  }

  public static StaffDataViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new StaffDataViewModel_Factory(repoProvider);
  }

  public static StaffDataViewModel newInstance(StaffRepository repo) {
    return new StaffDataViewModel(repo);
  }
}
