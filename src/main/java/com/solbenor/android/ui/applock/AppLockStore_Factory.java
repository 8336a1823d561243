/*
 * Builds AppLockStore objects from a Context supplied by a provider, which is stored as given and
 * read only when get() runs.
 */
package com.solbenor.android.ui.applock;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppLockStore_Factory implements Factory<AppLockStore> {
  private final Provider<Context> contextProvider;

  public AppLockStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLockStore get() {
    return newInstance(contextProvider.get());
  }

  public static AppLockStore_Factory create(Provider<Context> contextProvider) {
    return new AppLockStore_Factory(contextProvider);
  }

  /**
   * Direct route for callers that already hold a Context; get() also funnels through here.
   */
  public static AppLockStore newInstance(Context context) {
    return new AppLockStore(context);
  }
}
