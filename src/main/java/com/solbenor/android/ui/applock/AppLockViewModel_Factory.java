/*
 * Creates AppLockViewModel objects, each given the AppLockStore that the stored provider returns
 * at get() time.
 */
package com.solbenor.android.ui.applock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLockViewModel_Factory implements Factory<AppLockViewModel> {
  private final Provider<AppLockStore> storeProvider;

  public AppLockViewModel_Factory(Provider<AppLockStore> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public AppLockViewModel get() {
    // The store provider is asked once per view model, so whether view models share one store
    // depends on the provider passed to create().
    return newInstance(storeProvider.get());
  }

  public static AppLockViewModel_Factory create(Provider<AppLockStore> storeProvider) {
    return new AppLockViewModel_Factory(storeProvider);
  }

  public static AppLockViewModel newInstance(AppLockStore store) {
    return new AppLockViewModel(store);
  }
}
