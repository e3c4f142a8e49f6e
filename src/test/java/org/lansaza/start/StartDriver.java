package org.lansaza.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lansaza.app.OnBoardingActivity;
import org.lansaza.lib.TestWaitsKt;
import org.lansaza.lib.widget.AdvancedViewPager;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric plays the host. It creates the Application named in the
 * manifest (its onCreate runs the start chain), then starts the app as a device's launcher does
 * (MAIN/LAUNCHER), follows a screen that finishes into another one as Android would, and writes
 * what the screen shows to target/start (screen.txt, screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDriver {

    /** The start installs a crash handler that ends the process; the run ends with the test. */
    @After
    public void removeProcessHandlers() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        RxJavaPlugins.reset();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder report = new StringBuilder();
        report.append("Application: ").append(app.getClass().getName()).append('\n');
        File out = new File("target/start");
        out.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity activity = open(app, launch);
        if (activity == null) {
            report.append("No activity handles MAIN/LAUNCHER in the build yet: the Application alone started.\n");
        } else {
            // A screen that finishes into another (onboarding with no slide left opens the loader)
            // gives way to it, as Android would show the started one.
            while (activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                report.append("Finished: ").append(activity.getClass().getName())
                        .append(", started ").append(next.getAction()).append('\n');
                Activity started = open(app, next);
                if (started == null) {
                    break;
                }
                activity = started;
            }
            View root = activity.getWindow().getDecorView();
            report.append("Activity: ").append(activity.getClass().getName()).append('\n').append("Texts:\n");
            collectTexts(root, report);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                    Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            report.append("Screenshot: ").append(new File(out, "screen.png").getPath()).append('\n');
        }
        Files.write(new File(out, "screen.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(report);
    }

    /** Opens the activity {@code intent} resolves to; onboarding is waited for until it shows its slides or finishes. */
    private static Activity open(Application app, Intent intent) throws ClassNotFoundException {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (activity instanceof OnBoardingActivity) {
            // The slides are worked out in the background.
            AdvancedViewPager pager = activity.findViewById(org.lansaza.app.R.id.onboarding_pager);
            TestWaitsKt.idleUntil("onboarding shows its slides or finishes", 20_000,
                    () -> activity.isFinishing() || pager.getAdapter() != null);
        }
        return activity;
    }

    private static void collectTexts(View view, StringBuilder report) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            report.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), report);
            }
        }
    }
}
