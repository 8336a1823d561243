/*
 * Exposes CarDetailViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean,
 * backed by one shared, lazily built factory instance.
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class CarDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result; since the value is always true, each call yields
    // Boolean.TRUE.
    return provide();
  }

  public static CarDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CarDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final CarDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CarDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
