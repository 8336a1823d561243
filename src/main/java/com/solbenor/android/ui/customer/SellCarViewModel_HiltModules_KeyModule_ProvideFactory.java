/*
 * Gives Dagger SellCarViewModel's key-set marker through one shared Factory<Boolean> that
 * delegates to KeyModule.provide().
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class SellCarViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result to satisfy Factory<Boolean>.
    return provide();
  }

  public static SellCarViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SellCarViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built lazily on the first create() call, once per class loader.
     */
    private static final SellCarViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SellCarViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
