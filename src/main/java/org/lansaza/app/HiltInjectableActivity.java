/*
 * Base activity that injects dependencies into IconPickerActivity through a lazily created
 * ActivityComponentManager. The constructor registers a listener that calls injectMembers once a
 * context exists. injectMembers casts M0's result to IconPickerActivityComponent and injects the
 * activity a single time. onCreate and onDestroy call into the same manager after their superclass
 * calls. The default ViewModel factory is wrapped with Hilt's activity factory.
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

public abstract class HiltInjectableActivity extends ThemedBaseActivity implements n9.d_2 {
  /**
   * volatile, so the double-checked creation in d0 publishes a fully built manager to other
   * threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so a repeated listener call does nothing.
   */
  private boolean injected = false;

  /**
   * Registered from the constructor, before any lifecycle callback runs.
   */
  HiltInjectableActivity() {
    registerInjector();
  }

  private void registerInjector() {
    A(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        HiltInjectableActivity.this.injectMembers();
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

  /**
   * The unlocked first check skips the lock once the manager exists. The second check stops two
   * racing threads from each creating one.
   */
  @Override
  public final ActivityComponentManager d0() {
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
    if (!injected) {
      injected = true;
      ((IconPickerActivityComponent) M0()).inject((IconPickerActivity) n9.i_2.a(this));
    }
  }
}
