/*
 * Supplies new BrowseState objects through Dagger's Factory interface, while one shared factory
 * instance serves every create() caller.
 */
package com.solbenor.android.data.state;

import dagger.internal.Factory;

public final class BrowseState_Factory implements Factory<BrowseState> {
  @Override
  public BrowseState get() {
    return newInstance();
  }

  public static BrowseState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BrowseState newInstance() {
    return new BrowseState();
  }

  /**
   * The holder class makes the JVM build the shared factory the first time create() runs, with no
   * explicit locking.
   */
  private static final class InstanceHolder {
    private static final BrowseState_Factory INSTANCE = new BrowseState_Factory();
  }
}
