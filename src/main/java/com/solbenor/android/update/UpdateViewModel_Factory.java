/*
 * Produces UpdateViewModel objects: create() wraps an UpdateChecker provider, get() takes a
 * checker from it on each call, and newInstance() passes the checker to the constructor.
 */
package com.solbenor.android.update;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateViewModel_Factory implements Factory<UpdateViewModel> {
  private final Provider<UpdateChecker> checkerProvider;

  public UpdateViewModel_Factory(Provider<UpdateChecker> checkerProvider) {
    this.checkerProvider = checkerProvider;
  }

  @Override
  public UpdateViewModel get() {
    return newInstance(checkerProvider.get());
  }

  public static UpdateViewModel_Factory create(Provider<UpdateChecker> checkerProvider) {
    return new UpdateViewModel_Factory(checkerProvider);
  }

  /**
   * Builds directly from a given checker, without going through any provider.
   */
  public static UpdateViewModel newInstance(UpdateChecker checker) {
    return new UpdateViewModel(checker);
  }
}
