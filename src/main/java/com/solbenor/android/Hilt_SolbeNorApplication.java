/*
 * Holds the application-wide component for the app. An ApplicationComponentManager is given a
 * supplier that builds the singleton component around an ApplicationContextModule for this
 * application, and generatedComponent() reads the component through that manager. onCreate injects
 * the application's own fields before the platform callback continues.
 */
package com.solbenor.android;

import android.app.Application;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class Hilt's processor would generate for {@link SolbeNorApplication}: it owns the singleton component.
 */
public abstract class Hilt_SolbeNorApplication extends Application implements GeneratedComponentManagerHolder {
  /**
   * Guards hiltInternalInject so that a second call does nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerSolbeNorApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_SolbeNorApplication.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection comes before super.onCreate, so injected fields are already set when the rest of
    // onCreate runs.
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((SolbeNorApplication_GeneratedInjector) generatedComponent())
          .injectSolbeNorApplication(UnsafeCasts.<SolbeNorApplication>unsafeCast(this));
    }
  }
}
