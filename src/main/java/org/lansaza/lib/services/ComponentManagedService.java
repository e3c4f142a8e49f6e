/*
 * Lazily creates one component manager per service, and in onCreate injects this service's members
 * before AbstractCachedService.onCreate starts reading caches.
 */
package org.lansaza.lib.services;

import androidx.annotation.i_2;

import k9.d_2;

public abstract class ComponentManagedService extends AbstractCachedService implements d_2 {

  private volatile dagger.hilt.android.internal.managers.o_2 componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  @Override
  public final Object J0() {
    return a0().J0();
  }

  @i_2
  @Override
  public void onCreate() {
    injectIfNecessary();
    super.onCreate();
  }

  @Override
  public final dagger.hilt.android.internal.managers.o_2 a0() {
    // Double-checked locking on the volatile field, so concurrent first calls create only one
    // manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected dagger.hilt.android.internal.managers.o_2 createComponentManager() {
    return new dagger.hilt.android.internal.managers.o_2(this);
  }

  protected void injectIfNecessary() {
    if (!injected) {
      // Set before injecting, so repeated calls do nothing.
      injected = true;
      ((FitnessServiceInjector) J0()).inject(((FitnessService) k9.i_2.a(this)));
    }
  }
}
