/*
 * Registers CaseDetailViewModel with Hilt: BindsModule maps its class to the instance as a
 * ViewModel, and KeyModule adds a true-valued entry under the same class to the key-set map.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CaseDetailViewModel_HiltModules {
  private CaseDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger uses the injected CaseDetailViewModel directly as the map value.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CaseDetailViewModel.class)
    public abstract ViewModel binds(CaseDetailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true, so the entries differ only in their keys.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CaseDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
