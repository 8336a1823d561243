/*
 * Exposes CompareViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean, backed
 * by one shared, lazily built factory instance.
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class CompareViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result; since the value is always true, each call yields
    // Boolean.TRUE.
    return provide();
  }

  public static CompareViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CompareViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CompareViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CompareViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
