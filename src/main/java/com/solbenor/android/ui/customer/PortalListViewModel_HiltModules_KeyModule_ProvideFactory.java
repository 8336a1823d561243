/*
 * Provides PortalListViewModel's key-set marker to Dagger. get() delegates to KeyModule.provide(),
 * and one shared factory instance is reused.
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class PortalListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PortalListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PortalListViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Holder idiom: the instance is created once, lazily, under the JVM's class-initialization
     * guarantees.
     */
    private static final PortalListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PortalListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
