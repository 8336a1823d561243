/*
 * Factory form of the StaffSessionViewModel key-set entry: get() boxes the true from
 * KeyModule.provide(), and create() hands back the one instance held below.
 */
package com.solbenor.android.ui.staff;

import dagger.internal.Factory;

public final class StaffSessionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StaffSessionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StaffSessionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Initialized only when create() first reads it, so construction happens once.
   */
  private static final class InstanceHolder {
    private static final StaffSessionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StaffSessionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
