/*
 * Supplies the UsedCarDetailViewModel key-set value through a Factory: get() and provide() both
 * return KeyModule.provide(), and create() always returns one shared instance.
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class UsedCarDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UsedCarDetailViewModel_HiltModules_KeyModule_ProvideFactory create(
      ) {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UsedCarDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built once, on first use of create(), under the JVM's
   * class-initialization locking.
   */
  private static final class InstanceHolder {
    private static final UsedCarDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UsedCarDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
