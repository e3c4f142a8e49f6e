/*
 * Gives the editor activity Hilt dependency injection without a generated base class. The
 * component manager is created lazily and only once, under double-checked locking. The constructor
 * registers a context-available listener so that injection runs once during creation. onCreate
 * then hands the activity's view-model creation extras to the saved state holder, and onDestroy
 * clears it.
 */
package org.lansaza.lib.editor;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * An activity that lazily creates its component manager and injects itself
 * once a context is available.
 */
abstract class InjectableActivity extends BasePreferenceActivity implements
        GeneratedComponentManagerHolder {

    /**
     * Volatile so that a manager published inside the lock is fully visible to threads reading it
     * outside the lock.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object lock = new Object();

    /**
     * Guards injectOnce so that repeated context-available callbacks inject members only a single
     * time.
     */
    private boolean injected = false;

    private SavedStateHandleHolder savedStateHandleHolder;

    /**
     * The listener must be registered before onCreate runs, because the context-available callback
     * fires during creation.
     */
    InjectableActivity() {
        // Call after super constructor
        registerInjectCallback();
    }

    /**
     * Make sure the inject callback is configured immediately
     */
    private void registerInjectCallback() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                injectOnce();
            }
        });
    }

    private void injectIfNeeded() {
        // Hilt's saved state handle for view models gets this activity's creation extras.
        savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
        // Extras are set only while the holder is invalid; the reference is kept so onDestroy can
        // clear it.
        if (savedStateHandleHolder.isInvalid()) {
            savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the default factory in Hilt's factory so view models obtained from this activity
        // can receive injected dependencies.
        return DefaultViewModelFactories
                .getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking on the volatile field
        if (componentManager == null) {
            synchronized (lock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }

        return componentManager;
    }

    /**
     * Overridable hook; componentManager calls it at most once per instance.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectOnce() {
        if (!this.injected) {
            // The flag is set before injecting. The component must be an EditorActivityComponent
            // and the runtime instance an EditorActivity, or the casts throw ClassCastException.
            this.injected = true;
            ((EditorActivityComponent) generatedComponent()).inject((EditorActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @CallSuper
    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, by which point the context is available and the component
        // manager is usable.
        injectIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The holder is null if creation never reached injectIfNeeded.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
