/*
 * Application base class that builds a Dagger application component through its component manager
 * and injects this application's members once at creation, before the superclass's onCreate runs.
 */
package org.lansaza.wallpaper;

import androidx.annotation.CallSuper;

import componentsupport.ComponentManagerHolder;
import componentsupport.UnsafeCasts;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

public abstract class HiltWallpaperService extends org.lansaza.lib.BaseApplication implements ComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
        // The manager calls this supplier to create the component, giving the context module this
        // application as its context.
        return DaggerAppComponent.builder()
            .applicationContextModule(new ApplicationContextModule(HiltWallpaperService.this))
            .build();
      }
    });

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Injection runs first, so injected members are already set when the superclass's onCreate
    // runs.
    inject();
    super.onCreate();
  }

  protected void inject() {
    // The flag makes every call after the first a no-op, so members are injected only once.
    if (!injected) {
      injected = true;
      ((WpAppInjector) generatedComponent()).inject((WpApp) UnsafeCasts.unsafeCast(this));
    }
  }
}
