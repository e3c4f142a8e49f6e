/*
 * Base activity that connects its subclasses to Hilt's activity component. A listener added at
 * construction calls inject once the context is available. inject takes the component from a
 * manager that is built lazily, and it runs at most once per instance. onCreate and onDestroy each
 * call that same manager after the superclass call. View models come from Hilt's factory, which
 * wraps the default factory.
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

public abstract class BaseHiltActivity extends ThemedBaseActivity
        implements GeneratedComponentManagerHolder {
    /**
     * Volatile, so a manager written under the lock by one thread is seen fully built by threads
     * that read it outside the lock.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    /**
     * The injection listener is registered at construction, so it is already waiting when the
     * context arrives.
     */
    BaseHiltActivity() {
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
        // Double-checked creation. The unlocked check skips locking once the manager exists, and
        // the locked check stops two racing threads from each creating a manager.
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
     * Called at most once per instance, through componentManager. A subclass may override it to
     * supply a different manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's factory is tried for view models, and the superclass factory is passed in as the
        // fallback.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    protected void inject() {
        // This flag is plain and unsynchronized. A second call on the same instance does nothing.
        if (!injected) {
            injected = true;
            ((BitmapPickerActivityInjector) generatedComponent()).inject((BitmapPickerActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
