/*
 * Turns system and app broadcasts into calls on a KServiceCallbacks instance. start registers the
 * receiver on the application context for a fixed set of actions, applies the locale and
 * subscribes to KUpdateBus so that batched flags reach onUpdate; stop undoes both. Each intent
 * first has the time zone re-synced, is then checked against every action branch in turn, and
 * finally goes to onIntent as it was received.
 */
package org.lansaza.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import d.b.b.b_2;
import d.b.d.d_2;

import java.util.TimeZone;

import k.c.a.g_2;

import org.lansaza.config.LocaleConfig;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.tasker.PresetLoaderTask;
import org.lansaza.lib.utils.CrashHelper;
import org.lansaza.lib.utils.PackageHelper;

public class KServiceReceiver extends BroadcastReceiver {

    private final static String TAG = KLog.makeLogTag(KServiceReceiver.class);

    private final KServiceCallbacks callbacks;

    /**
     * The subscription to KUpdateBus's flag stream, kept so that start and stop can dispose of it.
     */
    private b_2 updateSubscription;

    public KServiceReceiver(KServiceCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    private void registerActions(Context context) {
        Context appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        // The two env-specific actions are exact strings built from KEnv.getEnvType(). For an env
        // whose toString() is X, the filter matches org.lansaza.action.SWITCH_GLOBAL_X.
        filter.addAction(getSwitchGlobalAction(KEnv.getEnvType()));
        filter.addAction(getLoadPresetAction(KEnv.getEnvType()));
        filter.addAction("org.lansaza.actions.REFRESH");
        filter.addAction("org.lansaza.actions.RELOAD");
        filter.addAction("org.lansaza.actions.ACTION_CONF_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction("org.lansaza.action.SD_CONTENT_CHANGED");
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // From API 33 (TIRAMISU) the export flag is passed. RECEIVER_NOT_EXPORTED limits the
        // non-system broadcasts this receiver gets to ones sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(this, filter);
        }
    }

    private void updateLocale(Context context) {
        LocaleConfig.Companion.getInstance(context).applyLocale(context.getApplicationContext());
    }

    public void start(Context context) {
        registerActions(context);
        updateLocale(context);
        // Disposing first keeps repeated start calls from piling up subscriptions, each of which
        // would call onUpdate for the same flags.
        disposeSubscription();
        // observeUpdates batches flags over the env's update rate before they reach the callback;
        // errors are only logged.
        updateSubscription = KUpdateBus.getInstance().observeUpdates(KEnv.getEnvType().getUpdateRate())
                .a((d_2<KUpdateFlags>) flags -> {
                    callbacks.onUpdate(flags.getValue());
                }, e -> {
                    KLog.info(TAG, "Error on update");
                });
    }

    public void stop(Context context) {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so stop can run without an earlier start, or run twice.
        try {
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Ignore unregistered broadcast receiver
        }
        disposeSubscription();
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        String tag = intent.getStringExtra("org.lansaza.extra.UPDATE_TAG");

        KLog.info(TAG, "Received: %s from %s", action, tag);

        try {
            // Runs on every broadcast, whatever the action. On a mismatch the zone is replaced and
            // onUpdate receives 268435472, which is 268435456 (TIMEZONE in KUpdateFlags.toString)
            // plus 16 (TICK_MINUTE).
            g_2 localTimeZone = g_2.a(TimeZone.getDefault());
            if (!g_2.c().equals(localTimeZone)) {
                g_2.a(localTimeZone);
                Log.i(TAG, "TIMEZONE_CHANGED tz set to \"" + localTimeZone.d() + "\"");
                // Timezone and minute tick
                callbacks.onUpdate(268435472L);
            }
        } catch ( IllegalArgumentException e) {
            // An unrecognised zone id is reported and logged, and the intent is still handled
            // below.
            CrashHelper.instance.reportException(context, e);
            Log.e(TAG, "Could not recognize timezone id", e);
        }

        // REFRESH and RELOAD are compared ignoring case; every other action is compared exactly or
        // by prefix.
        if ("org.lansaza.actions.REFRESH".equalsIgnoreCase(action)) {
            KUpdateFlags flags = new KUpdateFlags();
            // Without this extra, onUpdate receives 0, an empty mask. With it, the given bits are
            // ORed into a fresh mutable instance.
            if (intent.hasExtra("org.lansaza.extra.UPDATE_FLAGS")) {
                flags.add(intent.getLongExtra("org.lansaza.extra.UPDATE_FLAGS", 0));
            }

            callbacks.onUpdate(flags.getValue());
        } else if ("org.lansaza.actions.ACTION_CONF_CHANGED".equals(action)) {
            updateLocale(context);
            callbacks.onConfigChanged();
            // ALL is only the sign bit, Long.MIN_VALUE, and KUpdateFlags.intersects treats it as
            // matching any non-empty mask.
            callbacks.onUpdate(KUpdateFlags.ALL.getValue());

            KBrokerManager.getInstance(context).scheduleNetworkJob();
        }

        // This is a separate if rather than an else-if, so a RELOAD intent still passes through
        // the later checks and reaches onIntent.
        if ("org.lansaza.actions.RELOAD".equalsIgnoreCase(action)) {
            callbacks.onReload();

            String archive = intent.getStringExtra("org.lansaza.extra.PRESET_ARCHIVE");
            // Missing ids default to 0 here, while LOAD_PRESET below defaults to -1. A missing
            // archive is passed on as null.
            int appWidgetId = intent.getIntExtra("org.lansaza.extra.widgetId", 0);
            int notificationId = intent.getIntExtra("org.lansaza.extra.notificationId", 0);
            callbacks.onPresetLoad(archive, appWidgetId, notificationId);

            KBrokerManager.getInstance(context).scheduleNetworkJob();
        }

        // The startsWith test matches the env-suffixed action registered above, for example
        // SWITCH_GLOBAL_X.
        if (action != null && action.startsWith("org.lansaza.action.SWITCH_GLOBAL")) {
            String key = intent.getStringExtra("org.lansaza.extra.GLOBAL_NAME");
            Object newGlobal = null;
            if (intent.getExtras() != null) {
                newGlobal = intent.getExtras().get("org.lansaza.extra.GLOBAL_VALUE");
            }
            if (key != null && newGlobal != null) {
                // The name is lower-cased with the default locale, and the value may be any extra
                // type. The change is dropped if either the name or the value is missing.
                callbacks.onGlobalChanged(key.toLowerCase(), newGlobal);
            }
        }

        if (action != null && action.startsWith("org.lansaza.action.LOAD_PRESET")) {
            callbacks.onReload();

            int appWidgetId = intent.getIntExtra("org.lansaza.extra.WIDGET_ID", -1);
            String presetUri = intent.getStringExtra("org.lansaza.extra.PRESET_URI");
            // A PresetLoaderTask starts only for a URI that KFile.isValidUri accepts; onReload has
            // already fired either way.
            if (KFile.isValidUri(presetUri)) {
                new PresetLoaderTask(context, appWidgetId).execute(new KFile.Builder(presetUri).build());
            }
        }

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || "org.lansaza.action.SD_CONTENT_CHANGED".equals(action)) {
            callbacks.onReload();
        }

        if (Intent.ACTION_PACKAGE_REPLACED.equals(action) || Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // For these package broadcasts the data string is the package: URI, and it is used to
            // drop cached package info before the reload.
            PackageHelper.evictPackageInfo(intent.getDataString());
            callbacks.onReload();
        }

        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callbacks.onReload();
        }

        callbacks.onIntent(intent);
    }

    /**
     * Gives "org.lansaza.action.SWITCH_GLOBAL_" followed by the env's toString().
     */
    public static String getSwitchGlobalAction(KEnvType env) {
        return String.format("%s_%s", "org.lansaza.action.SWITCH_GLOBAL", env.toString());
    }


    private void disposeSubscription() {
        if (updateSubscription != null && !updateSubscription.b()) {
            updateSubscription.c();
            updateSubscription = null;
        }
    }

    /**
     * Gives "org.lansaza.action.LOAD_PRESET_" followed by the env's toString().
     */
    public static String getLoadPresetAction(KEnvType env) {
        return String.format("%s_%s", "org.lansaza.action.LOAD_PRESET", env.toString());
    }
}
