/*
 * Gives each BitmapPickerActivity one lazily created component manager and injects it through
 * BitmapPickerActivityInjector no more than once. Construction registers, through y(), a callback
 * that runs inject(). onCreate calls the manager's c() after the superclass, and onDestroy calls
 * its a() after the superclass.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.r0_2;
import androidx.lifecycle.l2_2;

import k9.i_2;

abstract public class BitmapPickerActivityHiltBase extends ThemedActivity implements k9.d_2 {
  /**
   * It is read without the lock first, so volatile is needed for other threads to see a completed
   * manager.
   */
  private volatile dagger.hilt.android.internal.managers.a_2 componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  BitmapPickerActivityHiltBase() {
    registerInjectCallback();
  }

  private void registerInjectCallback() {
    y(new androidx.activity.contextaware.d_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  private void initComponentManager() {
    a0().c();
  }

  @Override
  public final Object J0() {
    return a0().J0();
  }

  @Override
  public l2_2.c_2 getDefaultViewModelProviderFactory() {
    return dagger.hilt.android.internal.lifecycle.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final dagger.hilt.android.internal.managers.a_2 a0() {
    if (componentManager == null) {
      synchronized (componentLock) {
        // Second null test inside the lock: only the first thread to enter creates the manager,
        // and later ones reuse it.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Protected and not final, so a subclass can return its own manager; a0() calls this only while
   * the field is still null.
   */
  protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.a_2(this);
  }

  protected void inject() {
    // Guards against repeat injection; the cast on J0() throws ClassCastException if the component
    // is not a BitmapPickerActivityInjector.
    if (!injected) {
      injected = true;
      ((BitmapPickerActivityInjector) J0()).inject(((BitmapPickerActivity) i_2.a(this)));
    }
  }

  @androidx.annotation.i_2
  @Override
  protected void onCreate(@r0_2 Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initComponentManager();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    a0().a();
  }
}
