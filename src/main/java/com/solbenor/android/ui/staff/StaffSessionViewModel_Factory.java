/*
 * Builds StaffSessionViewModel instances from a StaffRepository provider: the factory keeps the
 * provider, get() pulls one repository per call and passes it to newInstance(), which simply
 * invokes the constructor.
 */
package com.solbenor.android.ui.staff;

import com.solbenor.android.data.repository.StaffRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StaffSessionViewModel_Factory implements Factory<StaffSessionViewModel> {
  private final Provider<StaffRepository> repoProvider;

  public StaffSessionViewModel_Factory(Provider<StaffRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public StaffSessionViewModel get() {
    return newInstance(repoProvider.get());
  }

  /**
   * Stores the provider without calling it, so no repository is fetched until get() runs.
   */
  public static StaffSessionViewModel_Factory create(Provider<StaffRepository> repoProvider) {
    return new StaffSessionViewModel_Factory(repoProvider);
  }

  public static StaffSessionViewModel newInstance(StaffRepository repo) {
    return new StaffSessionViewModel(repo);
  }
}
