/*
 * Base activity that injects dependencies into LoaderActivity. A listener registered in the
 * constructor calls injectMembers once a context exists. injectMembers casts M0's result to
 * InjectableActivityInjector and injects only on the first call. The ActivityComponentManager
 * behind M0 is created lazily in d0 and also used from onCreate and onDestroy. ViewModels are
 * built through Hilt's activity factory wrapped around the inherited one.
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

public abstract class InjectableAppCompatActivity extends BaseAppCompatActivity implements n9.d_2 {
    /**
     * volatile so that a manager created under the lock in d0 is seen fully built by every thread.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();
    /**
     * Guards injectMembers so the activity is injected at most once.
     */
    private boolean injected = false;

    InjectableAppCompatActivity() {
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

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle bundle) {
        // The superclass call comes first, then ensureInjected.
        super.onCreate(bundle);
        ensureInjected();
    }

    @Override
    public final ActivityComponentManager d0() {
        // Double-checked locking: the outer test skips the lock after creation, and the inner test
        // stops a second manager from being created during a race.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object M0() {
        return d0().M0();
    }

    /**
     * Overridable factory for the manager that d0 caches.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void injectMembers() {
        if (!injected) {
            injected = true;
            ((InjectableActivityInjector) M0()).inject((LoaderActivity) i_2.a(this));
        }
    }

    private void ensureInjected() {
        d0().c();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Wraps the inherited factory so Hilt can supply ViewModels for this activity.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        d0().a();
    }
}
