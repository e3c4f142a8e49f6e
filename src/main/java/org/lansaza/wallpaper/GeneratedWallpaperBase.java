/*
 * Service base class that owns the app-level component. An ApplicationComponentManager holds a
 * supplier that builds the graph from DaggerAppComponent with this object as the context module,
 * and onCreate injects this object once before the parent's onCreate runs.
 */
package org.lansaza.wallpaper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import androidx.annotation.CallSuper;

import org.lansaza.lib.BaseWallpaperService;

public abstract class GeneratedWallpaperBase extends BaseWallpaperService implements GeneratedComponentManagerHolder {
  /**
   * The supplier only runs when the manager is asked for the component; the module wraps this
   * object as the context source.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerAppComponent.builder()
              .setModule(new ApplicationContextModule(GeneratedWallpaperBase.this))
              .build();
        }
      }
  );

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  /** Injects the application once, before its first creation. */
  protected void injectIfNecessary() {
    // The flag is set before the call, so a repeated call cannot inject twice.
    if (!injected) {
      injected = true;
      ((WpAppGeneratedInjector) generatedComponent()).injectWpApp((WpApp) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  public void onCreate() {
    // Injection happens before super.onCreate so that any fields are set before the base class's
    // startup code runs.
    injectIfNecessary();
    super.onCreate();
  }


  /**
   * Starts false and is only read and set in injectIfNecessary.
   */
  private boolean injected = false;
}
