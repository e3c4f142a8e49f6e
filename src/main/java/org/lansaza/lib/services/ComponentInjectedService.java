/*
 * Injects the service's members from a Hilt service component before CachingService starts, so
 * injected fields are ready when the cache load begins. The component manager is created lazily,
 * once, and supplies the generated component that injectMembers casts to FitnessServiceEntryPoint.
 */
package org.lansaza.lib.services;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of {@link FitnessService} that injects its members through its service component.
 */
public abstract class ComponentInjectedService extends CachingService implements GeneratedComponentManagerHolder {

    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    /**
     * Makes repeat calls to injectMembers do nothing.
     */
    private boolean injected = false;

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @CallSuper
    @Override
    public void onCreate() {
        // Injection comes before super.onCreate, which starts the background readCache that may
        // use injected members.
        injectMembers();
        super.onCreate();
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    // Lazily created with double-checked locking
    @Override
    public final ServiceComponentManager componentManager() {
        // volatile lets threads that skip the lock see a fully built manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((FitnessServiceEntryPoint) generatedComponent()).inject(UnsafeCasts.<FitnessService>unsafeCast(this));
        }
    }
}
