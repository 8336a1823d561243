/*
 * Wraps KeyModule.provide() for StaffDataViewModel in a Factory whose get() boxes the true result,
 * while create() returns a single shared instance.
 */
package com.solbenor.android.ui.staff;

import dagger.internal.Factory;

public final class StaffDataViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StaffDataViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StaffDataViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the instance is created on the first call to create(), once per class loader.
   */
  private static final class InstanceHolder {
    private static final StaffDataViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffDataViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
