/*
 * Wires ValidationActivity to ValidationActivityInjector on top of ThemedBaseActivity. The
 * constructor hands A a callback that calls injectActivity. M0, onCreate and onDestroy share one
 * lazily built component manager through d0. onCreate calls its c() after super.onCreate, and
 * onDestroy calls its a() after super.onDestroy.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.i_2;
import androidx.annotation.r0_2;
import androidx.lifecycle.l2_2;

// Hilt injection base for ValidationActivity
public abstract class ValidationActivityBase extends ThemedBaseActivity implements n9.d_2 {
    /**
     * volatile makes a non-null value seen in d0's unlocked check refer to a fully built manager.
     */
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    ValidationActivityBase() {
        setupInjection();
    }

    private void setupInjection() {
        A(new androidx.activity.contextaware.d_2() {
            @Override
            public void a(Context context) {
                injectActivity();
            }
        });
    }

    private void inject() {
        d0().c();
    }

    @Override
    public final Object M0() {
        return d0().M0();
    }

    @Override
    public l2_2.c_2 T0() {
        return dagger.hilt.android.internal.lifecycle.a_2.a(this, super.T0());
    }

    @i_2
    @Override
    protected void onCreate(@r0_2 Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inject();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        d0().a();
    }

    @Override
    public final dagger.hilt.android.internal.managers.a_2 d0() {
        // Double-checked locking on componentLock. Only the first caller that finds the field null
        // under the lock creates the manager, and later calls skip the lock entirely.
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
     * Protected factory that a subclass can override; d0 is final and always builds the manager
     * through this method.
     */
    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    protected void injectActivity() {
        if (!injected) {
            // Set before inject runs, so a nested call does nothing. If inject throws, the flag
            // stays true and injection is never retried.
            injected = true;
            ((ValidationActivityInjector) M0()).inject((ValidationActivity) n9.i_2.a(this));
        }
    }
}
