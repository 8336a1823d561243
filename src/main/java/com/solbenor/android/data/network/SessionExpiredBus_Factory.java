/*
 * Makes a fresh SessionExpiredBus on each get, while create returns one shared, stateless factory.
 */
package com.solbenor.android.data.network;

import dagger.internal.Factory;

public final class SessionExpiredBus_Factory implements Factory<SessionExpiredBus> {
  @Override
  public SessionExpiredBus get() {
    return newInstance();
  }

  public static SessionExpiredBus_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionExpiredBus newInstance() {
    return new SessionExpiredBus();
  }

  /**
   * The JVM initializes INSTANCE once, on first access through create, with thread-safe class
   * initialization.
   */
  private static final class InstanceHolder {
    private static final SessionExpiredBus_Factory INSTANCE = new SessionExpiredBus_Factory();
  }
}
