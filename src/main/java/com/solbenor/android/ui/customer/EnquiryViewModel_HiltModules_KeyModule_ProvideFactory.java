/*
 * Supplies the boxed marker value from KeyModule.provide() to Dagger through a single shared
 * factory instance.
 */
package com.solbenor.android.ui.customer;

import dagger.internal.Factory;

public final class EnquiryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnquiryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnquiryViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class delays creating the instance until create() first touches it, and JVM class
     * initialization keeps it to one.
     */
    private static final EnquiryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnquiryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
