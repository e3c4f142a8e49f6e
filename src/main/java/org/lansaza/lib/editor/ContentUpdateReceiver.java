/*
 * Turns refresh, storage and package broadcasts into editor updates. All three filters are
 * registered on this one receiver, so unregister with the same context removes them together. A
 * refresh is forwarded to the content updater with optional flags. Storage events call the
 * listener, and package events first clear that package's cached info and then call it.
 */
package org.lansaza.lib.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.ContentUpdater;
import org.lansaza.lib.utils.PackageUtils;

/**
 * Broadcast receiver filter useful for EditorActivities
 */
public class ContentUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = AppLogger.tagFor(ContentUpdateReceiver.class);
    private final ContentChangeListener listener;

    public ContentUpdateReceiver(@NonNull ContentChangeListener listener) {
        this.listener = listener;
    }

    public void register(@NonNull Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.lansaza.actions.REFRESH");
        filter.addAction("org.lansaza.action.SD_CONTENT_CHANGED");
        // The exported flag lets broadcasts sent by other apps, including the custom refresh
        // actions, reach this receiver.
        ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED);
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        // Mount intents carry a file: URI, and an intent with data only matches a filter that
        // declares its scheme, so without this the filter would match nothing.
        mediaFilter.addDataScheme("file");
        ContextCompat.registerReceiver(context, this, mediaFilter, ContextCompat.RECEIVER_EXPORTED);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        ContextCompat.registerReceiver(context, this, packageFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    public void unregister(@NonNull Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getStringExtra("org.lansaza.extra.UPDATE_TAG");

        // The refresh action is compared ignoring case, while the other actions must match
        // exactly. The branches are separate ifs, but because the actions differ, at most one
        // runs.
        if ("org.lansaza.actions.REFRESH".equalsIgnoreCase(action)) {
            ContentFlags flags = new ContentFlags();
            if (intent.hasExtra("org.lansaza.extra.UPDATE_FLAGS")) {
                flags.addFlags(intent.getLongExtra("org.lansaza.extra.UPDATE_FLAGS", 0));
            }
            ContentUpdater.getInstance().dispatchUpdate(flags);
        }
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || "org.lansaza.action.SD_CONTENT_CHANGED".equals(action)) {
            listener.onContentChanged();
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)
                || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The filter requires the package scheme, so matched intents carry a URI such as
            // package:com.example.app, whose scheme-specific part is the package name.
            PackageUtils.clearPackageInfo(intent.getData().getSchemeSpecificPart());
            listener.onContentChanged();
        }
    }
}
