/*
 * Base activity that connects icon pack picker screens to Hilt's activity component. A
 * constructor-registered listener calls inject when the context becomes available. inject casts
 * the component to IconPackPickerActivityComponent and injects this instance as an
 * IconPackPickerActivity, and the injected flag limits it to one run. The component manager is
 * created lazily and reused by onCreate, onDestroy and generatedComponent.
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
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseHiltIconPackActivity extends ThemedBaseActivity
        implements GeneratedComponentManagerHolder {
    /**
     * Volatile together with componentLock, so other threads see the manager only after it is
     * fully built.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * Registering here ensures the listener exists before the context is supplied to the activity.
     */
    BaseHiltIconPackActivity() {
        addInjectionListener();
    }

    // Injects the activity as soon as its context becomes available.
    private void addInjectionListener() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    private void injectIfNeeded() {
        componentManager().c();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        componentManager().a();
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // The first check avoids the lock on later calls. The second check, inside the lock, makes
        // sure only one manager is ever assigned.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Runs once per instance through componentManager. Subclasses can override it to return their
     * own manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The default factory is wrapped so that Hilt-aware view models resolve first and the
        // others fall back to it.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // Repeated calls, for example from the listener and later code, leave the fields as set by
        // the first call.
        if (!injected) {
            injected = true;
            ((IconPackPickerActivityComponent) generatedComponent()).inject((IconPackPickerActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
