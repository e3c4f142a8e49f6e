/*
 * Checks that a SQLiteException reaching the handler installed by init on a worker thread does not
 * run the crash callback, and that a toast naming the thread appears instead. Each test replaces
 * the process-wide default uncaught exception handler, so the handler in place before the test is
 * restored afterwards.
 */
package crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashHandlerTest {

    /**
     * This is read when the test instance is built, before init replaces it, so restore() puts
     * back the handler the test started with.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The fixed extras keep collectExtras independent of the device.
     */
    private static class Handler extends CrashHandler {
        @Override
        public Map<String, String> collectExtras(Context context) {
            return Collections.singletonMap("launcher", "test");
        }
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void databaseErrorIsRecordedWithItsThreadAndNotFatal() {
        Context context = ApplicationProvider.getApplicationContext();
        Handler handler = new Handler();
        // This flag becomes true only if the callback runs.
        boolean[] crashed = {false};
        handler.setCallback((ctx, thread, throwable) -> crashed[0] = true);
        handler.init(context, false, true, false);

        // The thread is never started; only its name reaches the handler.
        Thread worker = new Thread(() -> { }, "worker");
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(worker, new SQLiteException("disk I/O"));
        // Running the main looper's pending work lets a toast posted to it be shown before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(crashed[0]);
        assertEquals("E: Thread: worker", ShadowToast.getTextOfLatestToast());
    }
}
