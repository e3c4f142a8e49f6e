/*
 * Application entry point that logs startup, initializes the shared environment and configures the
 * background job manager. attachBaseContext installs multidex before onCreate runs. onCreate then
 * calls KEnv.init before it sets up jobs and registers the main job creator.
 */
package org.lansaza.lib;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;

import java.util.Locale;

import org.lansaza.lib.scheduler.KJobLogger;
import org.lansaza.lib.scheduler.MainJobCreator;
import org.lansaza.lib.utils.PackageHelper;

public class KBaseApp extends MultiDexApplication {

    private static final String logTag = KLog.makeLogTag(KBaseApp.class);

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.i(logTag, String.format(Locale.US, "%s (v%d) [pid:%d] starting...",
                getString(org.lansaza.engine.R.string.app_name),
                PackageHelper.getVersionCode(this, getPackageName()),
                android.os.Process.myPid()));
        KEnv.init(getApplicationContext());
        // These job settings are all applied before JobManager.create is called: the GCM API is
        // turned off, and job logging goes through KJobLogger instead of logcat.
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobConfig.addLogger(KJobLogger.getInstance());
        JobConfig.setLogcatEnabled(false);
        JobManager.create(this).addJobCreator(new MainJobCreator());
    }

    @Override
    public void onTrimMemory(int level) {
        KLog.d(logTag, "On trim memory: %d", level);
        super.onTrimMemory(level);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
