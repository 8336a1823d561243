/*
 * Supplies new SellCarPhotos objects through Dagger's Factory interface, while one shared factory
 * instance serves every create() caller.
 */
package com.solbenor.android.data.state;

import dagger.internal.Factory;

public final class SellCarPhotos_Factory implements Factory<SellCarPhotos> {
  @Override
  public SellCarPhotos get() {
    return newInstance();
  }

  public static SellCarPhotos_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SellCarPhotos newInstance() {
    return new SellCarPhotos();
  }

  /**
   * The holder class makes the JVM build the shared factory the first time create() runs, with no
   * explicit locking.
   */
  private static final class InstanceHolder {
    private static final SellCarPhotos_Factory INSTANCE = new SellCarPhotos_Factory();
  }
}
