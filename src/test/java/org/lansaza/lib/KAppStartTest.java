package org.lansaza.lib;

import android.app.Application;
import android.os.Looper;

import androidx.work.WorkManager;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Application named in the manifest starts and its onCreate chain runs. */
@RunWith(RobolectricTestRunner.class)
public class KAppStartTest {

    /** The start installs a crash handler that ends the process: later tests share this JVM. */
    @After
    public void removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        RxJavaPlugins.reset();
    }

    @Test
    public void startChainRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KApp);
        // The chain runs on background schedulers: wait for its last steps.
        long deadline = System.currentTimeMillis() + 20_000;
        while ((!AppEnvironment.isMultiProcess() || !WorkManager.isInitialized())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(KEnvType.WALLPAPER, AppEnvironment.getEnvType());
        assertTrue("the editor runs in its own process", AppEnvironment.isMultiProcess());
        assertTrue("WorkManager initialised by the start", WorkManager.isInitialized());
    }
}
