/*
 * Registers UpdateViewModel for Hilt's ViewModel lookup in two parts: BindsModule places the
 * instance in a ViewModel map keyed by its class, and KeyModule places the same class key, with
 * value true, in the key set.
 */
package com.solbenor.android.update;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class UpdateViewModel_HiltModules {
  private UpdateViewModel_HiltModules() {}

  /**
   * Abstract with a private constructor, so Dagger reads its binding method without the class ever
   * being instantiated.
   */
  @Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(UpdateViewModel.class)
    public abstract ViewModel binds(UpdateViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(UpdateViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
