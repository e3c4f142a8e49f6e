/*
 * Runtime-registered broadcast receiver that turns app and system broadcasts into calls on one
 * UpdateListener. start registers it on the application context and also subscribes to
 * ContentUpdater's flag stream at the env type's service update interval. Each flag emission is
 * forwarded as refreshUpdateFlags. stop undoes both. onReceive first resyncs the Joda default
 * timezone, then runs every branch whose action matches, and always ends by passing the intent to
 * handleIntent.
 */
package org.lansaza.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.LocaleSettings;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.tasker.PresetLoadTask;
import org.lansaza.lib.utils.AppDebugInfo;
import org.lansaza.lib.utils.PackageUtils;

public class UpdateReceiver extends BroadcastReceiver {
    public final static String ACTION_SWITCH_GLOBAL = "org.lansaza.action.SWITCH_GLOBAL";
    public final static String ACTION_LOAD_PRESET = "org.lansaza.action.LOAD_PRESET";
    public final static String ACTION_SD_CONTENT_CHANGED = "org.lansaza.action.SD_CONTENT_CHANGED";
    public final static String ACTION_NETWORK_MISSING = "org.lansaza.action.NETWORK_MISSING";

    public final static String EXTRA_NETWORK_ACTION = "org.lansaza.extra.NETWORK_ACTION";
    public final static String EXTRA_NETWORK_FORCE = "org.lansaza.extra.NETWORK_FORCE";

    public final static String EXTRA_GLOBAL_NAME = "org.lansaza.extra.GLOBAL_NAME";
    public final static String EXTRA_GLOBAL_VALUE = "org.lansaza.extra.GLOBAL_VALUE";
    public final static String EXTRA_PRESET_URI = "org.lansaza.extra.PRESET_URI";
    public final static String EXTRA_WIDGET_ID = "org.lansaza.extra.WIDGET_ID";
    private static final String LOG_TAG = AppLogger.tagFor(UpdateReceiver.class);

    private final UpdateListener listener;
    /**
     * Subscription to ContentUpdater's flags. It is set by start and disposed by stop.
     */
    private Disposable updateSubscription;

    public UpdateReceiver(@NonNull UpdateListener injectedListener) {
        listener = injectedListener;
    }

    /**
     * A subscription that is already disposed is left in the field. The next start overwrites it
     * anyway.
     */
    private void cancelUpdates() {
        if (updateSubscription != null && !updateSubscription.isDisposed()) {
            updateSubscription.dispose();
            updateSubscription = null;
        }
    }

    /**
     * For a variant whose extension is X, this gives "org.lansaza.action.LOAD_PRESET_X". onReceive
     * matches these actions by prefix.
     */
    public static String loadPresetAction(PresetVariant variant) {
        return String.format("%s_%s", ACTION_LOAD_PRESET, variant.getFileExtension());
    }

    /**
     * Uses the env type's toString as the suffix. registerReceiver uses this form, not the variant
     * form, for the load action.
     */
    public static String loadPresetActionForType(KEnvType envType) {
        return String.format("%s_%s", ACTION_LOAD_PRESET, envType.toString());
    }

    public static String switchGlobalAction(PresetVariant variant) {
        return String.format("%s_%s", ACTION_SWITCH_GLOBAL, variant.getFileExtension());
    }

    @Deprecated
    public static String switchGlobalActionForType(KEnvType envType) {
        return String.format("%s_%s", ACTION_SWITCH_GLOBAL, envType.toString());
    }

    /**
     * Used as the subscribe consumer, whose signature allows throwing Throwable.
     */
    private void dispatchUpdate(ContentFlags contentFlags) throws Throwable {
        listener.refreshUpdateFlags(contentFlags.getFlags());
    }

    /**
     * Sent only to this package. onReceive has no branch for this action, so only handleIntent
     * sees it.
     */
    public static void sendNetworkMissing(Context context, @Nullable String action, boolean force) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_NETWORK_MISSING);
        intent.putExtra(EXTRA_NETWORK_ACTION, action);
        intent.putExtra(EXTRA_NETWORK_FORCE, force);
        context.sendBroadcast(intent);
    }

    /**
     * Registers on the application context so the registration outlives the caller's context. stop
     * must unregister from the same context.
     */
    private void registerReceiver(Context context) {
        PresetVariant variant = BuildEnv.getBuildConfig().getVariant();
        Context appContext = context.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        AppLogger.infoFormat(LOG_TAG, "Registering receiver for variant: %s", variant.getFileExtension());
        filter.addAction(switchGlobalAction(BuildEnv.getBuildConfig().getVariant()));
        filter.addAction(loadPresetActionForType(AppEnvironment.getEnvType()));
        filter.addAction("org.lansaza.actions.REFRESH");
        filter.addAction("org.lansaza.actions.RELOAD");
        filter.addAction("org.lansaza.actions.ACTION_CONF_CHANGED");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(ACTION_SD_CONTENT_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(ACTION_NETWORK_MISSING);
        // Exported, so broadcasts from other apps, such as switch-global or load-preset, are also
        // delivered.
        ContextCompat.registerReceiver(appContext, this, filter, ContextCompat
                .RECEIVER_EXPORTED);
    }

    private void reloadConfig(Context context) {
        LocaleSettings.Companion.get(context).applyLocale(context.getApplicationContext());
    }

    public void start(@NonNull Context context) {
        // Calling stop first makes start safe to repeat: no double registration and no leftover
        // subscription.
        stop(context);
        registerReceiver(context);
        reloadConfig(context);
        cancelUpdates();
        // If the stream errors, it is only logged. The stream then ends, and no flags arrive until
        // start runs again.
        updateSubscription = ContentUpdater.getInstance()
                .observeFlags(AppEnvironment.getEnvType().getServiceUpdateInterval())
                .subscribe(this::dispatchUpdate, throwable -> AppLogger.warn(LOG_TAG, "Error on update"));
    }

    public void stop(@NonNull Context context) {
        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered. Ignoring it lets stop run before any start.
            context.getApplicationContext().unregisterReceiver(this);
        } catch (IllegalArgumentException ignore) {
        }
        cancelUpdates();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getStringExtra("org.lansaza.extra.UPDATE_TAG");
        /*
         * Check that we are always running with the current timezone
         */
        try {
            // Runs for every broadcast, screen on included. If the system zone differs from Joda's
            // default, Joda is updated and a timezone and minute refresh is pushed.
            DateTimeZone current = DateTimeZone.forTimeZone(TimeZone.getDefault());
            if (!DateTimeZone.getDefault().equals(current)) {
                DateTimeZone.setDefault(current);
                Log.i(LOG_TAG, "TIMEZONE_CHANGED tz set to \"" + current.getID() + "\"");
                listener.refreshUpdateFlags(ContentFlags.FLAG_TIMEZONE | ContentFlags.FLAG_TICK_MINUTE);
            }
        } catch (IllegalArgumentException e) {
            // An unrecognised zone id is recorded and logged, and the rest of onReceive still
            // runs.
            AppDebugInfo.INSTANCE.recordException(context, e);
            Log.e(LOG_TAG, "Could not recognize timezone id", e);
        }

        /*
         * Handle Refresh
         */
        if ("org.lansaza.actions.REFRESH".equalsIgnoreCase(action)) {
            // Without the UPDATE_FLAGS extra, the listener still gets a refresh, carrying only the
            // flags a fresh ContentFlags holds.
            ContentFlags contentFlags = new ContentFlags();
            if (intent.hasExtra("org.lansaza.extra.UPDATE_FLAGS")) {
                contentFlags.addFlags(intent.getLongExtra("org.lansaza.extra.UPDATE_FLAGS", 0));
            }
            listener.refreshUpdateFlags(contentFlags.getFlags());
        }


        /*
         * Handle Global Configuration Change
         */
        if ("org.lansaza.actions.ACTION_CONF_CHANGED".equals(action)) {
            // The locale is reapplied before the listener reacts, so reloaded config sees the new
            // language. Network updates are then rescheduled.
            reloadConfig(context);

            listener.onConfigChanged();
            BrokerManager.getInstance(context).scheduleNetworkUpdate();
        }

        /*
         * Handle Reload
         */
        if ("org.lansaza.actions.RELOAD".equalsIgnoreCase(action)) {
            // Presets are reloaded before loading one. The widget and notification ids default to
            // 0, the archive may be null, and external load defaults to false.
            listener.reloadPresets();
            listener.loadPreset(
                    intent.getStringExtra("org.lansaza.extra.PRESET_ARCHIVE"),
                    intent.getIntExtra("org.lansaza.extra.widgetId", 0),
                    intent.getIntExtra("org.lansaza.extra.notificationId", 0),
                    intent.getBooleanExtra("org.lansaza.extra.PRESET_EXTERNAL_LOAD", false));
            BrokerManager.getInstance(context).scheduleNetworkUpdate();
        }

        /*
         * Switch globals
         */
        if (action != null && action.startsWith(ACTION_SWITCH_GLOBAL)) {
            // The value is read untyped through getExtras so any extra type passes through. The
            // name is lowercased, and nothing happens unless both name and value are present.
            String name = intent.getStringExtra(EXTRA_GLOBAL_NAME);
            Object value = intent.getExtras() != null ? intent.getExtras().get(EXTRA_GLOBAL_VALUE) : null;
            if (name != null && value != null) {
                listener.setGlobalValue(name.toLowerCase(), value);
            }
        }

        /*
         * Load Preset
         */
        if (action != null && action.startsWith(ACTION_LOAD_PRESET)) {
            // Presets are reloaded even when the URI is not a KFile URL. The widget id defaults to
            // -1 when the extra is missing.
            listener.reloadPresets();
            int loadWidgetId = intent.getIntExtra(EXTRA_WIDGET_ID, -1);
            String presetUri = intent.getStringExtra(EXTRA_PRESET_URI);
            if (KFile.isKfileUrl(presetUri)) {
                new PresetLoadTask(context, loadWidgetId).execute(new KFile.Builder(presetUri).build());
            }
        }


        /*
         * Handle Reload Presets
         */
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || ACTION_SD_CONTENT_CHANGED.equals(action)) {
            // New storage content can change which presets exist, so the list is reloaded.
            listener.reloadPresets();
        }

        // Package changes
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // Package broadcasts carry a data URI such as "package:a.b", and getSchemeSpecificPart
            // gives "a.b". That package's cached info is dropped before presets are reloaded.
            PackageUtils.clearPackageInfo(intent.getData().getSchemeSpecificPart());
            listener.reloadPresets();
        }

        /*
        * Screen off reset Preset
        */
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // Screen off triggers a preset reload. Screen on only reaches handleIntent.
            listener.reloadPresets();
        }

        // Every intent reaches here, after the branches above, including actions that have no
        // branch of their own.
        listener.handleIntent(intent);
    }
}
