/*
 * Listens for broadcasts and turns them into editor updates. register() subscribes one instance to
 * three filters: the app's refresh and storage-change actions, media mounts on the "file" scheme,
 * and package add, change and replace events on the "package" scheme. onReceive() sends refresh
 * requests to the KUpdateBus as update flags. Storage and package events go to the
 * EditorReceiverCallbacks given at construction, and package events first evict cached package
 * info.
 */
package org.lansaza.lib.editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateBus;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.utils.PackageHelper;

/**
 * Receives refresh, storage and package broadcasts and relays them to the
 * {@link EditorReceiverCallbacks}
 */
public class EditorReceiver extends BroadcastReceiver {
    private static final String logTag = KLog.makeLogTag(EditorReceiver.class);
    /**
     * Supplied by the owner, called on the broadcast thread for every storage or package event.
     */
    private final EditorReceiverCallbacks callbacks;

    public EditorReceiver(EditorReceiverCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The three filters are separate because the data-scheme filters would otherwise stop the
     * plain custom actions from matching.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.lansaza.actions.REFRESH");
        intentFilter.addAction("org.lansaza.action.SD_CONTENT_CHANGED");
        context.registerReceiver(this, intentFilter);

        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addDataScheme("file");
        context.registerReceiver(this, mediaFilter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        context.registerReceiver(this, packageFilter);
    }

    public void unregister(Context context) {
        // One call removes every filter registered in register(), because Android tracks
        // registrations per receiver instance.
        context.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String updateTag = intent.getStringExtra("org.lansaza.extra.UPDATE_TAG");
        KLog.warn(logTag, "Received: %s from %s", action, updateTag);

        if ("org.lansaza.actions.REFRESH".equalsIgnoreCase(action)) {
            // The flags are emitted even when the extra is absent, so a bare refresh broadcast
            // still sends an empty flag set.
            KUpdateFlags flags = new KUpdateFlags();
            if (intent.hasExtra("org.lansaza.extra.UPDATE_FLAGS")) {
                flags.add(intent.getLongExtra("org.lansaza.extra.UPDATE_FLAGS", 0));
            }
            KUpdateBus.getInstance().emitFlags(flags);
        }

        if (Intent.ACTION_MEDIA_MOUNTED.equals(action) ||
                "org.lansaza.action.SD_CONTENT_CHANGED".equals(action)) {
            callbacks.onContentChanged();
        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(action) ||
                Intent.ACTION_PACKAGE_CHANGED.equals(action) ||
                Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string has the form "package:<name>", and the cached info is evicted before
            // listeners reload it.
            PackageHelper.evictPackageInfo(intent.getDataString());
            callbacks.onContentChanged();
        }
    }
}
