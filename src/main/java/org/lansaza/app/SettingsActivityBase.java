/*
 * Wires BaseSettingsActivity to BaseSettingsActivityComponent on top of ThemedActivity. The
 * constructor hands A a callback that calls injectActivity. M0, onCreate and onDestroy all reach
 * one component manager through d0, which builds it lazily. onCreate calls its c() after
 * super.onCreate, and onDestroy calls its a() after super.onDestroy.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.r0_2;
import androidx.lifecycle.l2_2;

import n9.i_2;

// Hilt injection base for BaseSettingsActivity
public abstract class SettingsActivityBase extends ThemedActivity implements n9.d_2 {
    /**
     * volatile lets d0's unlocked first read see a fully constructed manager once the field is
     * non-null.
     */
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    private boolean injected = false;

    SettingsActivityBase() {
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

    @androidx.annotation.i_2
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
        // Double-checked locking. The lock is taken only while the field is still null, and the
        // second check keeps concurrent callers from each creating a manager.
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
     * Overridable factory; d0 is final and always builds the manager through this method.
     */
    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    protected void injectActivity() {
        if (!injected) {
            // The flag is set before injecting, so a nested call returns at once. If inject
            // throws, no later call retries.
            injected = true;
            ((BaseSettingsActivityComponent) M0()).inject((BaseSettingsActivity) i_2.a(this));
        }
    }
}
