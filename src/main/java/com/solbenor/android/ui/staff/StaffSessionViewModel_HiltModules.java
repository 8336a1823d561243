/*
 * Lets Hilt resolve StaffSessionViewModel by class: BindsModule binds the concrete type into a
 * ViewModel map under its lazy class key, and KeyModule adds that key, paired with true, to the
 * key set.
 */
package com.solbenor.android.ui.staff;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StaffSessionViewModel_HiltModules {
  private StaffSessionViewModel_HiltModules() {}

  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * A Binds method has no body; the map entry reuses the existing binding for
     * StaffSessionViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(StaffSessionViewModel.class)
    public abstract ViewModel binds(StaffSessionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(StaffSessionViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
