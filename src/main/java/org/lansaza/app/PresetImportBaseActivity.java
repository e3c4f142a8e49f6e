/*
 * Base activity that injects dependencies into PresetImportActivity. A listener added in the
 * constructor calls injectMembers once a context exists. injectMembers casts M0's result to
 * PresetImportActivityComponent and injects once. M0, onCreate and onDestroy all use one lazily
 * created ActivityComponentManager. ViewModels are produced through Hilt's activity factory
 * wrapped around the inherited factory.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class PresetImportBaseActivity extends ThemedBaseActivity implements n9.d_2 {
  /**
   * volatile so the manager created under the lock is fully visible to other threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so repeat listener calls are ignored.
   */
  private boolean injected = false;

  PresetImportBaseActivity() {
    registerInjector();
  }

  private void registerInjector() {
    A(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        PresetImportBaseActivity.this.injectMembers();
      }
    });
  }

  private void ensureInjected() {
    d0().c();
  }

  @Override
  public final Object M0() {
    return d0().M0();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  @CallSuper
  protected void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    ensureInjected();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    d0().a();
  }

  @Override
  public final ActivityComponentManager d0() {
    // Double-checked locking: no lock once the manager exists, and at most one manager is created.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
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

  protected void injectMembers() {
    // Injects only on the first call.
    if (!injected) {
      injected = true;
      ((PresetImportActivityComponent) M0()).inject((PresetImportActivity) n9.i_2.a(this));
    }
  }
}
