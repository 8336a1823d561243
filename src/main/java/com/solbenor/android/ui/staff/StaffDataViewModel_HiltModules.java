/*
 * Makes StaffDataViewModel available to Hilt's ViewModel lookup: BindsModule contributes the
 * instance to a ViewModel map under its class key, while KeyModule contributes the same class key,
 * mapped to true, to the key set.
 */
package com.solbenor.android.ui.staff;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StaffDataViewModel_HiltModules {
  private StaffDataViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StaffDataViewModel.class)
    public abstract ViewModel binds(StaffDataViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    /**
     * Returns true with no condition, so the content of this entry is set by its class key.
     */
    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StaffDataViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
