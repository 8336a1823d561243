/*
 * Wires dependency injection into the launcher activity. The constructor registers a
 * context-available listener that calls inject(), so the activity's injected fields are set during
 * super.onCreate, before the subclass body runs. inject() fetches the activity component from a
 * manager that componentManager() creates once, lazily. onCreate then takes the
 * SavedStateHandleHolder, but only when the application holds a component, and onDestroy clears
 * it. getDefaultViewModelProviderFactory wraps the platform factory so that view-model requests
 * can be met from the component.
 */
package com.solbenor.android;

import android.os.Bundle;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The base class Hilt's processor would generate for {@link MainActivity}: injects it from the activity component and
 * hands hiltViewModel() the Hilt view-model factory.
 */
public abstract class Hilt_MainActivity extends FragmentActivity implements GeneratedComponentManagerHolder {
  /**
   * Set only when the application is a GeneratedComponentManager; otherwise it stays null, which
   * is why onDestroy checks it.
   */
  private SavedStateHandleHolder savedStateHandleHolder;
  /**
   * Volatile so the double-checked creation in componentManager() publishes a fully built manager
   * to other threads.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  Hilt_MainActivity() {
    super();
    // Injection is tied to context availability rather than onCreate, so injected fields exist
    // before any onCreate code reads them.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(android.content.Context context) {
        inject();
      }
    });
  }

  @CallSuper
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // Extras are supplied only when the holder reports itself invalid; a holder that is still
      // valid keeps the state it already has.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the unlocked test skips the lock once the manager exists, and the
    // second test stops two threads that both saw null from each creating one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  protected void inject() {
    // The flag makes repeat calls no-ops, so the fields are injected at most once per instance.
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The platform factory is passed in as the fallback.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
