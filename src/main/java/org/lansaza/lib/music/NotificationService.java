/*
 * Watches status-bar notifications and active media sessions, and forwards what it sees to a bound
 * ISBNService. On creation it binds that service. Once the connection arrives it registers an
 * active-sessions listener, which keeps only controllers from allowed player packages, attaches a
 * Callback to each, and pushes the current controller's metadata, playback state, queue and album
 * art. Each notification event marks a filtered cache of active notifications as stale, updates a
 * per-package counter and asks the service to refresh. A static instance pointer set in the
 * constructor lets the static helpers reach the running listener; before it exists they return
 * empty or null results.
 */
package org.lansaza.lib.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.config.NotificationSettings;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppSchedulers;
import org.lansaza.lib.ContentUri;
import org.lansaza.lib.services.ISBNService;
import org.lansaza.lib.services.SBNService;
import org.lansaza.lib.utils.AppDebugInfo;

public class NotificationService extends NotificationListenerService {
    static final String TAG = AppLogger.tagFor(NotificationService.class);

    /**
     * Assigned only in the constructor, so the static helpers always use the most recently
     * constructed instance.
     */
    private static NotificationService sInstance;
    private SessionListener mSessionListener;
    /**
     * Callbacks currently registered on media controllers. The session listener rebuilds this list
     * on each session change while holding the list's own monitor.
     */
    private final LinkedList<NotificationService.Callback> mMediaCallbacks = new LinkedList<>();

    /**
     * Number of relevant notifications per package. It is incremented on unique posts and
     * recomputed from the cache on removal, and every write synchronizes on this map.
     */
    private final HashMap<String, Integer> mNotificationsCounter = new HashMap<>();
    /**
     * Filtered snapshot of active notifications. Any notification event sets the dirty flag, so
     * the next getActiveNotifications call fetches again.
     */
    private StatusBarNotification[] mNotificationsCache = null;
    private boolean mNotificationsCacheDirty = true;

    private final BroadcastListener mBroadcastListener = new BroadcastListener();

    /**
     * The controller treated as current. Only its Callback may push playback state to the service,
     * and getActiveMediaController exposes it.
     */
    private MediaController mMediaController;
    /**
     * Result of the last bindService call. It is cleared on disconnect so that a later
     * notification change or ensureServiceBound can bind again.
     */
    private boolean mServiceBound = false;

    /**
     * Set when the connection arrives and null before that or after a disconnect;
     * requireISBNService throws while it is null.
     */
    ISBNService mISBNService;

    /**
     * The connection holds only a weak reference to this listener, so a callback arriving after
     * the listener is gone just logs and returns.
     */
    private final ServiceConnection mServiceConnection = new SBNServiceConnection(this);

    private static class SBNServiceConnection implements ServiceConnection {
        private final WeakReference<NotificationService> mServiceRef;

        SBNServiceConnection(NotificationService service) {
            mServiceRef = new WeakReference<>(service);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder iservice) {
            var service = mServiceRef.get();
            if (service == null) {
                AppLogger.warn(TAG, "onServiceConnected: service destroyed");
                return;
            }
            // The interface must be set before the session listener is registered. Registration
            // immediately replays the active sessions, and their callbacks call
            // requireISBNService. The forced change that follows makes the service refresh its
            // notifications.
            service.mISBNService = ISBNService.CacheBinder.asInterface(iservice);
            service.registerMediaSessionListener();
            service.onNotificationsChanged(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            var service = mServiceRef.get();
            if (service == null) {
                AppLogger.warn(TAG, "onServiceDisconnected: service destroyed");
                return;
            }
            // Clearing the bound flag is what lets a later onNotificationsChanged or
            // ensureServiceBound start a new bind.
            service.mISBNService = null;
            service.mServiceBound = false;
            service.unregisterMediaSessionListener();
        }
    }

    private synchronized void bindSBNService() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, SBNService.class);
            // BIND_AUTO_CREATE starts SBNService if it is not running. A false result means no
            // connection will arrive, and the next forced change retries the bind.
            mServiceBound = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
            AppLogger.infoFormat(TAG, "Bind music service: %b", mServiceBound);
        } catch (Exception e) {
            AppLogger.errorWithException(TAG, "Unable to bind", e);
        }
    }

    public NotificationService() {
        NotificationService.sInstance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to restart the listener after it has been killed.
        return START_STICKY;
    }

    /**
     * Cancels by the notification's key. It does nothing while no instance exists.
     */
    public static void cancelNotification(StatusBarNotification sbn) {
        if (sInstance != null) {
            sInstance.cancelNotification(sbn.getKey());
        }
    }

    @Nullable
    public static MediaController getActiveMediaController() {
        if (sInstance != null) {
            return sInstance.mMediaController;
        } else {
            return null;
        }
    }

    private MediaSessionManager getMediaSessionManager() {
        return (MediaSessionManager) getSystemService(Context.MEDIA_SESSION_SERVICE);
    }

    @NonNull
    protected static StatusBarNotification[] getCurrentNotifications() {
        if (sInstance != null) {
            // Goes through the cached, filtered override of getActiveNotifications below.
            return sInstance.getActiveNotifications();
        } else {
            return new StatusBarNotification[0];
        }
    }

    /**
     * Returns the count of notifications posted by a specific application
     *
     * @param packageName Application package name
     * @return How many notification the specific package has posted
     */
    public static int getNotificationCount(String packageName) {
        if (sInstance != null) {
            // A package with no entry counts as 0, for example one that has posted nothing since
            // the listener started.
            Integer count = sInstance.mNotificationsCounter.get(packageName);
            return count == null ? 0 : count;
        } else {
            return 0;
        }
    }

    public void onCustomCommand(String command, Bundle params) {

    }

    /**
     * Turns a missing binder into a checked exception. Callers sit inside try blocks, so they log
     * and skip the update instead of dereferencing null.
     */
    private ISBNService requireISBNService() throws Exception {
        if (mISBNService == null) {
            throw new Exception("SBN service not ready");
        }
        return mISBNService;
    }

    private boolean hasSessionListener() {
        return mSessionListener != null;
    }

    /**
     * Called on a worker thread from onNotificationPosted, because it reads the settings.
     */
    private Boolean isPackageEnabled(String packageName) throws Exception {
        return AppSettings.DEFAULT.get(this).isPackageAllowed(packageName);
    }

    /**
     * Runs on the main thread after isPackageEnabled. For an allowed package it makes sure a
     * session listener exists and then names that package as the music source. If the service is
     * unbound, the exception reaches the subscriber's error handler.
     */
    private void handlePackageEnabled(String packageName, Boolean enabled) throws Throwable {
        if (enabled) {
            if (!hasSessionListener()) {
                registerMediaSessionListener();
            }
            requireISBNService().setMusicSource(packageName);
        }
    }

    /**
     * Always marks the cache stale. With force false, used on screen-off, it stops there. With
     * force true it notifies the service. If there is no binder and no bind is outstanding, it
     * starts one instead, and the connection callback sends the notification later.
     */
    private void onNotificationsChanged(boolean force) {
        mNotificationsCacheDirty = true;
        if (!force) {
            return;
        }
        if (mISBNService != null) {
            try {
                mISBNService.notifyNotificationsChanged();
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "On notification posted / removed", e);
            }
        } else {
            AppLogger.warn(TAG, "SBN service not bound");
            if (!mServiceBound) {
                bindSBNService();
            }
        }
    }

    /**
     * Binds only when an instance exists, it has no binder, and no successful bind is outstanding.
     */
    public static void ensureServiceBound() {
        if (sInstance != null && sInstance.mISBNService == null && !sInstance.mServiceBound) {
            sInstance.bindSBNService();
        }
    }

    private void registerMediaSessionListener() {
        // Unregistering first keeps repeated calls from stacking listeners; calls come on every
        // reconnect and from enabled-package posts.
        unregisterMediaSessionListener();

        // Without notification-listener access, the session manager would reject this component
        // when asked for sessions.
        if (!NotificationSettings.isNotificationListenerEnabled(this)) {
            return;
        }

        AppLogger.info(TAG, "Registering Media Session Manager");

        // Naming this listener component is what gives access to other apps' sessions through
        // getActiveSessions.
        ComponentName componentName = new ComponentName(
                this,
                NotificationService.class);
        MediaSessionManager mediaSessionManager = getMediaSessionManager();
        if (mediaSessionManager != null) {
            try {
                mSessionListener = new SessionListener();
                mediaSessionManager.addOnActiveSessionsChangedListener(mSessionListener, componentName);
                // Replays the sessions that exist now, because the listener only fires on later
                // changes.
                mSessionListener.onActiveSessionsChanged(mediaSessionManager.getActiveSessions(componentName));
            } catch (SecurityException | IllegalArgumentException e) {
                AppLogger.warnWithException(TAG, "Unable to register media session listener", e);
            }
        }
    }

    private void unregisterMediaSessionListener() {
        // Detaches every controller callback. Failures are ignored so that one dead controller
        // does not stop the rest. The list itself is cleared on the session listener's next run.
        for (NotificationService.Callback callback : mMediaCallbacks) {
            if (callback != null) {
                try {
                    NotificationService.Callback.getController(callback).unregisterCallback(callback);
                } catch (Exception ignored) {
                }
            }
        }
        MediaSessionManager mediaSessionManager = getMediaSessionManager();
        if (mediaSessionManager != null && mSessionListener != null) {
            AppLogger.info(TAG, "Removing Media Session Manager");
            mediaSessionManager.removeOnActiveSessionsChangedListener(mSessionListener);
        }
    }

    @Override
    public synchronized StatusBarNotification[] getActiveNotifications() {
        // Fetches again only when never loaded or stale. Otherwise every caller gets the same
        // array instance.
        if (mNotificationsCache == null || mNotificationsCacheDirty) {
            try {
                StatusBarNotification[] sbns = super.getActiveNotifications();
                // From API N on, only notifications that NotificationInfo.isRelevant accepts are
                // cached. On older versions the raw array is kept.
                if (AppEnvironment.isSdkAtLeast(Build.VERSION_CODES.N)) {
                    List<StatusBarNotification> filteredSbns = new ArrayList<>();
                    for (StatusBarNotification sbn : sbns) {
                        if (NotificationInfo.isRelevant(sbn)) {
                            filteredSbns.add(sbn);
                        }
                    }
                    mNotificationsCache = filteredSbns.toArray(new StatusBarNotification[0]);
                } else {
                    mNotificationsCache = sbns;
                }
                // Reached only when the fetch succeeds. After an exception the flag stays set, so
                // the next call retries, and the previous cache or an empty array is returned.
                mNotificationsCacheDirty = false;
            } catch (RuntimeException e) {
                // Ignored
            } catch (Exception e) {
                AppDebugInfo.INSTANCE.recordException(this, e);
            }
        }
        // Guarantees a non-null result, which the @NonNull getCurrentNotifications depends on.
        if (mNotificationsCache == null) {
            mNotificationsCache = new StatusBarNotification[0];
        }
        return mNotificationsCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the bind starts here. Session-listener registration waits for onServiceConnected.
        bindSBNService();
        BroadcastListener.registerListener(mBroadcastListener, this);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver, then detaches controller callbacks and the session listener before
        // the base class tears down.
        BroadcastListener.unregisterListener(mBroadcastListener, this);
        unregisterMediaSessionListener();
        super.onDestroy();
    }

    @Override
    @SuppressLint("CheckResult")
    public void onNotificationPosted(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        // A post counts as a duplicate when the last cached snapshot already holds the same
        // package and id, as with an update to an ongoing notification. A duplicate skips the
        // counter and the package check, and only marks the cache stale, because force is false.
        boolean unique = true;
        if (mNotificationsCache != null) {
            for (StatusBarNotification cached : mNotificationsCache) {
                if (pkg.equals(cached.getPackageName()) && cached.getId() == sbn.getId()) {
                    unique = false;
                    break;
                }
            }
        }
        if (unique) {
            synchronized (mNotificationsCounter) {
                if (NotificationInfo.isRelevant(sbn)) {
                    // The first relevant post from a package starts its count at 1; later unique
                    // ones add 1.
                    if (!mNotificationsCounter.containsKey(pkg)) {
                        mNotificationsCounter.put(pkg, 1);
                    } else {
                        mNotificationsCounter.put(pkg, mNotificationsCounter.get(pkg) + 1);
                    }
                }
            }
            try {
                // Reads the settings on a new-thread scheduler and calls handlePackageEnabled on
                // the main thread. The empty success consumer exists only to start the chain, and
                // errors are logged.
                Single.fromCallable(() -> isPackageEnabled(pkg))
                        .subscribeOn(AppSchedulers.newThreadScheduler())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(b -> handlePackageEnabled(pkg, b))
                        .subscribe(b -> {
                        }, e -> AppLogger.warnWithException(TAG, "Unable to send music notification", e));
            } catch (Exception e) {
                // Catches failures thrown while building or subscribing, before any scheduler
                // runs.
                AppLogger.warnWithException(TAG, "Unable to send music notification", e);
            }
        }
        onNotificationsChanged(unique);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        String pkg = sbn.getPackageName();
        synchronized (mNotificationsCounter) {
            if (NotificationInfo.isRelevant(sbn) && mNotificationsCounter.containsKey(pkg)) {
                // Recomputed from the cached snapshot rather than decremented. For example, a
                // cache holding three notifications of the package, one of them the removed one,
                // gives 3 - 1 = 2. Math.max keeps the count at 0 when the cache holds none.
                int count = 0;
                StatusBarNotification[] activeNotifications = mNotificationsCache;
                if (activeNotifications != null) {
                    for (StatusBarNotification cached : activeNotifications) {
                        if (cached != null && cached.getPackageName().equals(pkg)) {
                            count++;
                        }
                    }
                }
                mNotificationsCounter.put(pkg, Math.max(0, count - 1));
            }
        }
        // Removal always forces a refresh, unlike a duplicate post.
        onNotificationsChanged(true);
    }

    private class BroadcastListener extends BroadcastReceiver {
        static void registerListener(BroadcastListener listener, Context context) {
            // For now we listen only to screen off
            listener.registerScreenReceiver(context);
        }

        static void unregisterListener(BroadcastListener listener, Context context) {
            // For now we listen only to screen off
            listener.unregisterScreenReceiver(context);
        }

        private void registerScreenReceiver(Context context) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                // Screen-off is a system broadcast. Registration failures are logged, and the
                // listener keeps working without this receiver.
                ContextCompat.registerReceiver(context, this, filter, ContextCompat.RECEIVER_EXPORTED);
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to register receiver", e);
            }
        }

        private void unregisterScreenReceiver(Context context) {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, which is caught here.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to register receiver", e);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // Screen-off only marks the cache stale. It neither notifies the service nor
                // binds.
                onNotificationsChanged(false);
            }
        }
    }

    private class SessionListener implements MediaSessionManager.OnActiveSessionsChangedListener {
        @Override
        public void onActiveSessionsChanged(List<MediaController> list) {
            AppSettings config = AppSettings.DEFAULT.get(getApplicationContext());
            // Player packages act as a filter only when the set is non-empty. For example, with
            // players {a} and allowed controllers from a and b, only a's controller is kept.
            HashSet<String> players = config.getPlayerPackages();
            synchronized (mMediaCallbacks) {
                LinkedList<MediaController> legitList = new LinkedList<>();
                if (list != null) {
                    for (MediaController mediaController : list) {
                        String packageName = mediaController != null ? mediaController.getPackageName() : "";
                        if (mediaController != null && AppSettings.DEFAULT.get(NotificationService.this).isPackageAllowed(packageName) && (players.isEmpty() || players.contains(packageName))) {
                            legitList.add(mediaController);
                        }
                    }
                }
                // Unregister callbacks
                for (NotificationService.Callback callback : mMediaCallbacks) {
                    if (callback != null) {
                        try {
                            NotificationService.Callback.getController(callback).unregisterCallback(callback);
                        } catch (Exception ignored) {
                        }
                    }
                }
                mMediaCallbacks.clear();

                // With no usable session, the current controller is dropped and the service is
                // told the state is STOPPED.
                if (legitList.isEmpty()) {
                    mMediaController = null;
                    try {
                        requireISBNService().setMediaStateIndex(MediaState.STOPPED.ordinal());
                    } catch (Exception e) {
                        AppLogger.warnWithException(TAG, "Unable to update music state", e);
                    }
                } else {
                    // Every qualifying controller gets a callback. Any controller in STATE_PLAYING
                    // becomes current before its callbacks run, so their identity checks pass. If
                    // several are playing, the last one in the list wins.
                    boolean background = true;
                    for (MediaController controller : legitList) {
                        Callback cb = new Callback(controller);
                        // Register callback
                        controller.registerCallback(cb);

                        PlaybackState playbackState = controller.getPlaybackState();
                        mMediaCallbacks.add(cb);
                        if (playbackState != null) {
                            if (playbackState.getState() == PlaybackState.STATE_PLAYING) {
                                background = false;
                                mMediaController = controller;
                                cb.onMetadataChanged(controller.getMetadata());
                                cb.onPlaybackStateChanged(playbackState);
                            }
                        }
                    }
                    // Nothing is playing. The previous controller is kept if set, otherwise the
                    // first usable one is taken. Its state is then pushed through callbacks
                    // matched by package name, whose controller from this list becomes current.
                    if (background) {
                        if (mMediaController == null) {
                            mMediaController = legitList.getFirst();
                        }
                        for (NotificationService.Callback callback : mMediaCallbacks) {
                            // The kept controller may come from the previous session list.
                            // Matching by package swaps in this list's controller for the same
                            // app. If no package matches, nothing is pushed and the controller is
                            // left as it was.
                            if (callback != null && Callback.getController(callback) != null && StringUtils.equals(Callback.getController(callback).getPackageName(), mMediaController.getPackageName())) {
                                mMediaController = Callback.getController(callback);
                                callback.onMetadataChanged(mMediaController.getMetadata());
                                callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class, so it reads and sets the outer listener's current controller and reaches its
     * service through requireISBNService.
     */
    private class Callback extends MediaController.Callback {
        private final MediaController mController;

        Callback(MediaController controller) {
            mController = controller;
        }

        static MediaController getController(Callback callback) {
            return callback.mController;
        }

        @Override
        public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
            super.onAudioInfoChanged(info);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            try {
                if (metadata == null) {
                    // A null metadata update is ignored entirely; no source, queue or track info
                    // is sent.
                    return;
                }
                ISBNService iSBNService = requireISBNService();

                // Ensure is the actual controller in use
                if (mMediaController != this.mController) {
                    // A callback for a controller that is not current may update the service only
                    // when its player is playing. It then becomes current, so a player that starts
                    // playing takes over from the previous one.
                    PlaybackState playbackState = mController.getPlaybackState();
                    if (playbackState == null || playbackState.getState() != PlaybackState.STATE_PLAYING) {
                        return;
                    }
                    // Ensure to restore the playing one
                    mMediaController = mController;

                    // Set state with the actual player state
                    iSBNService.setMediaStateIndex(MediaState.fromPlayBackState(playbackState.getState()).ordinal());
                }

                // Use the media packageName
                iSBNService.setMusicSource(mController.getPackageName());

                // Set the queue
                onQueueChanged(mController.getQueue());

                // The path carries the package and the time in 100 ms units, so the name changes
                // between updates. For example, 123456 ms gives the segment 1234.
                ContentUri.Builder uri = new ContentUri.Builder()
                        .setAuthority("bitmap")
                        .setType("music")
                        .appendPath(mController.getPackageName())
                        .appendPath(Long.toString(System.currentTimeMillis() / 100));

                // The sources are tried in order: a player-specific HTTPS extra, then the ART
                // bitmap, the ALBUM_ART bitmap, ART_URI and ALBUM_ART_URI. Each source is
                // consulted only while no earlier one has produced a URL.
                String url = "";
                if (StringUtils.isEmpty(url) && metadata.containsKey("com.spotify.music.extra.ART_HTTPS_URI")) {
                    url = metadata.getString("com.spotify.music.extra.ART_HTTPS_URI");
                }

                if (StringUtils.isEmpty(url) && metadata.containsKey(MediaMetadata.METADATA_KEY_ART)) {
                    Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ART);
                    if (bitmap != null) {
                        // The bitmap itself goes through setAlbumArt. The URL only names it, with
                        // the title appended as the last path segment.
                        url = uri.appendPath(metadata.getString(MediaMetadata.METADATA_KEY_TITLE))
                                .build()
                                .buildUriString();
                        iSBNService.setAlbumArt(bitmap);
                    }
                }

                if (StringUtils.isEmpty(url) && metadata.containsKey(MediaMetadata.METADATA_KEY_ALBUM_ART)) {
                    Bitmap bitmap = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);
                    if (bitmap != null) {
                        // Used only when no ART bitmap was found. Here the album name, not the
                        // title, becomes the last path segment.
                        url = uri.appendPath(metadata.getString(MediaMetadata.METADATA_KEY_ALBUM))
                                .build()
                                .buildUriString();
                        iSBNService.setAlbumArt(bitmap);
                    }
                }

                if (StringUtils.isEmpty(url) && metadata.containsKey(MediaMetadata.METADATA_KEY_ART_URI)) {
                    url = metadata.getString(MediaMetadata.METADATA_KEY_ART_URI);
                }

                if (StringUtils.isEmpty(url) && metadata.containsKey(MediaMetadata.METADATA_KEY_ALBUM_ART_URI)) {
                    url = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ART_URI);
                }

                // getLong gives 0 when no duration is set. The URL is replaced by an empty string
                // because getString returns null for an absent key.
                iSBNService.setTrackInfo(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST),
                        metadata.getString(MediaMetadata.METADATA_KEY_ALBUM),
                        metadata.getString(MediaMetadata.METADATA_KEY_TITLE),
                        metadata.getLong(MediaMetadata.METADATA_KEY_DURATION),
                        url != null ? url : "");
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to update music info", e);
            }
        }

        @Override
        public void onPlaybackStateChanged(@Nullable PlaybackState state) {
            try {
                // Only the current controller reports position and state, so a paused background
                // player cannot overwrite the one that is playing.
                if (state != null && mMediaController == this.mController) {
                    ISBNService iSBNService = requireISBNService();
                    iSBNService.setPosition(state.getPosition());
                    iSBNService.setMediaStateIndex(MediaState.fromPlayBackState(state.getState()).ordinal());
                }
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to update music state", e);
            }
        }

        @Override
        public void onQueueChanged(@Nullable List<MediaSession.QueueItem> queue) {
            try {
                // The queue is passed on as received, including null.
                requireISBNService().setQueue(queue);
            } catch (Exception e) {
                AppLogger.warnWithException(TAG, "Unable to update music queue", e);
            }
        }
    }
}
