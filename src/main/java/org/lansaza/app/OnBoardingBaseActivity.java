/*
 * Base activity that injects dependencies into OnBoardingActivity. A constructor-registered
 * listener calls injectMembers as soon as a context exists. injectMembers casts M0's result to
 * OnBoardingActivityComponent and runs only once. The component manager is built lazily in d0 and
 * used again from onCreate and onDestroy. ViewModels come from Hilt's activity factory layered
 * over the inherited one.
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

import n9.i_2;

public abstract class OnBoardingBaseActivity extends ThemedActivity implements n9.d_2 {
  // Stores an instance of the ActivityComponentManager.
  private volatile ActivityComponentManager componentManager;

  // Lock to prevent race conditions when creating the ActivityComponentManager.
  private final Object componentManagerLock = new Object();

  // Keeps track of whether injection has already begun.
  private boolean injected = false;

  /**
   * Registers the injection listener from the constructor, before onCreate.
   */
  OnBoardingBaseActivity() {
    registerInjector();
  }

  private void registerInjector() {
    // Inject dependencies once a context is available
    A(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        injectMembers();
      }
    });
  }

  /**
   * Called from onCreate after the superclass call.
   */
  private void ensureInjected() {
    d0().c();
  }

  @Override
  public final Object M0() {
    return d0().M0();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Lets Hilt supply ViewModels, falling back to the inherited factory.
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
    // Runs after the superclass teardown.
    d0().a();
  }

  @Override
  public final ActivityComponentManager d0() {
    // Lock-free fast path once the manager exists. The re-check inside the lock keeps a single
    // manager when two threads arrive together.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Overridable so a different manager can back d0.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void injectMembers() {
    // The flag is raised before inject runs, so a repeat call does nothing.
    if (!injected) {
      injected = true;
      ((OnBoardingActivityComponent) M0()).inject((OnBoardingActivity) i_2.a(this));
    }
  }
}
