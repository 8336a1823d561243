/*
 * Registers UsedCarDetailViewModel with Hilt's ViewModel lookup through two Dagger modules:
 * BindsModule puts the instance into a ViewModel map keyed by its class, and KeyModule adds that
 * same class key to a separate key set.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UsedCarDetailViewModel_HiltModules {
  private UsedCarDetailViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UsedCarDetailViewModel.class)
    public abstract ViewModel binds(UsedCarDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Returns true with no condition, so the class key is what this entry contributes to the key
     * set.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UsedCarDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
