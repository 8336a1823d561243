/*
 * Registers AppLockViewModel with Hilt's view model maps: BindsModule adds the instance binding
 * keyed by its class, and KeyModule adds a matching entry to the key-set map.
 */
package com.solbenor.android.ui.applock;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AppLockViewModel_HiltModules {
  /**
   * Private constructors stop instantiation, since every module method here is static or abstract.
   */
  private AppLockViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(AppLockViewModel.class)
    public abstract ViewModel binds(AppLockViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true on every call, so entries in the key-set map differ only by their class key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(AppLockViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
