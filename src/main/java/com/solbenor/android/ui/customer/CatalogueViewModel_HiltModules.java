/*
 * Registers CatalogueViewModel with Hilt: BindsModule maps its class to the instance as a
 * ViewModel, and KeyModule adds the same class to the key-set map with a true value.
 */
package com.solbenor.android.ui.customer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CatalogueViewModel_HiltModules {
  private CatalogueViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger passes the injected CatalogueViewModel through as a ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(CatalogueViewModel.class)
    public abstract ViewModel binds(CatalogueViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Constant true, so the class key alone identifies this entry.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(CatalogueViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
