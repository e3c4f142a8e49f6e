/*
 * Connects a list activity to Hilt: an ActivityComponentManager is created on first access, a
 * listener added in the constructor calls inject() once the context is available, and ViewModels
 * are produced by a Hilt-aware factory. The one manager is shared by generatedComponent(),
 * onCreate and onDestroy, the first of them to run creating it, and inject() passes the activity
 * to LoaderPresetListInjector.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.HiltViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import injection.ComponentManagerOwner;
import injection.UnsafeCasts;

public abstract class Hilt_LoaderPresetListActivity extends LoaderListActivity implements ComponentManagerOwner {
  /**
   * Volatile so the null check made without the lock cannot observe a half-constructed manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentLock = new Object();

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Re-checked while holding the lock so concurrent first callers end up sharing a single
        // manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return HiltViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The manager's c() runs after super.onCreate, so the superclass chain has finished creating
    // the activity first.
    super.onCreate(savedInstanceState);
    onCompontentInject();
  }

  private void onCompontentInject() {
    componentManager().c();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    componentManager().a();
  }

  private boolean injected = false;

  Hilt_LoaderPresetListActivity() {
    super();
    addInjectionListener();
  }

  private void addInjectionListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  protected void inject() {
    if (injected) {
      return;
    }
    // Set ahead of injection so repeat calls return early and members are injected only once.
    injected = true;
    ((LoaderPresetListInjector) generatedComponent()).injectLoaderPresetListActivity(UnsafeCasts.<LoaderPresetListActivity>cast(this));
  }
}
