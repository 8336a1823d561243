/*
 * Registers CarDetailViewModel with Hilt: BindsModule adds it to the ViewModel map under its class
 * key, and KeyModule adds that same key to the key-set map.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CarDetailViewModel_HiltModules {
  private CarDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No body is needed; Dagger hands over the injected CarDetailViewModel typed as ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CarDetailViewModel.class)
    public abstract ViewModel binds(CarDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Gives a constant true, so the class key alone distinguishes the entry.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CarDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
