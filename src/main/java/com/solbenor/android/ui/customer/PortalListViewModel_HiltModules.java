/*
 * Registers PortalListViewModel for Hilt view-model creation. KeyModule adds the class to the key
 * set of injectable view models, and BindsModule binds the built instance as ViewModel under the
 * same class key.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PortalListViewModel_HiltModules {
  private PortalListViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(PortalListViewModel.class)
    public static boolean provide() {
      // Used only as a set entry, so the value itself is a constant true.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(PortalListViewModel.class)
    public abstract ViewModel binds(PortalListViewModel vm);
  }
}
