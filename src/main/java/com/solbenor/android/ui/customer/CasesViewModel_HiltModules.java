/*
 * Registers CasesViewModel with Hilt: BindsModule adds the instance to the ViewModel map under its
 * class, and KeyModule adds that class to the key-set map.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CasesViewModel_HiltModules {
  private CasesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Dagger supplies the injected CasesViewModel as the map value, typed as ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CasesViewModel.class)
    public abstract ViewModel binds(CasesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Returns true every time, so only the class key varies.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CasesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
