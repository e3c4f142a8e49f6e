/*
 * Wires BitmapCropActivity to its injector. The constructor hands A a callback that calls
 * injectActivity. M0, onCreate and onDestroy all reach the same component manager through d0,
 * which builds it lazily once per activity. onCreate calls its c() after super.onCreate, and
 * onDestroy calls its a() after super.onDestroy.
 */
package org.lansaza.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.i_2;
import androidx.annotation.r0_2;
import androidx.lifecycle.l2_2;

// Hilt injection base for BitmapCropActivity
public abstract class BitmapCropActivityBase extends ThemedBaseActivity implements n9.d_2 {
    /**
     * volatile lets a thread that reads a non-null value in d0's first check see a fully built
     * manager without taking the lock.
     */
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentLock = new Object();
    /**
     * A plain flag, read and written only in injectActivity.
     */
    private boolean injected = false;

    BitmapCropActivityBase() {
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
        // Double-checked locking. The unlocked check keeps the common path lock-free, and the
        // second check under componentLock stops two threads from both creating a manager.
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
     * Protected so a subclass can supply a different manager; d0 is final and always goes through
     * this method.
     */
    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    protected void injectActivity() {
        if (!injected) {
            // The flag is set before inject runs, so a nested call returns at once. If inject
            // throws, the flag stays true and later calls never retry.
            injected = true;
            ((BitmapCropActivityInjector) M0()).inject((BitmapCropActivity) n9.i_2.a(this));
        }
    }
}
