/*
 * Bound service that gives clients notification data and music playback state through a
 * CacheBinder. Notification queries go straight to NotificationInfo's static methods, while music
 * calls read or change the MusicState held here. Changes request a debounced ContentFlags
 * broadcast, and the track, queue, media state and source setters also schedule a write under the
 * "music" cache key. On create the base class loads the saved MusicState in the background, then
 * this class starts and binds NotificationService.
 */
package org.lansaza.lib.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Set;

import org.lansaza.lib.Logger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.music.MediaState;
import org.lansaza.lib.music.MusicState;
import org.lansaza.lib.music.NotificationInfo;
import org.lansaza.lib.music.NotificationService;

/**
 * StatusBar notification service
 */
public class SBNService extends CachingService {


    /**
     * Sent as a plain broadcast by notifyNotificationsChanged, alongside the flag-based dispatch.
     */
    public static final String ACTION_NOTIFICATIONS_CHANGED = "org.lansaza.action.NOTIFICATIONS";

    private static final String TAG = Logger.getTag(SBNService.class);
    /**
     * Cache key, stored as music.json by CachingService.
     */
    private static final String CACHE_MUSIC = "music";

    /**
     * Replaced whole by readCache, which runs on the I/O scheduler, when the saved copy is newer.
     */
    private MusicState mMusicState = new MusicState();

    /**
     * Start errors are only logged and do not stop the bind attempt or the MUSIC broadcast that
     * follow.
     */
    private synchronized void startNotificationService() {
        Intent intent = new Intent(this, NotificationService.class);
        try {
            startService(intent);
        } catch (Exception e) {
            Logger.warn(TAG, "Unable to start service: " + e.getMessage());
        }
        NotificationService.ensureServiceBound();
        requestBroadcast(ContentFlags.MUSIC);
    }

    /**
     * A down then an up event make one full key press for the player.
     */
    private void updateMediaState(int keyCode) {
        mMusicState.sendMediaKeyEvent(this, KeyEvent.ACTION_DOWN, keyCode);
        mMusicState.sendMediaKeyEvent(this, KeyEvent.ACTION_UP, keyCode);
        requestBroadcast(ContentFlags.MUSIC);
    }

    private void setAlbumArt(Bitmap coverArt) {
        mMusicState.setCoverArt(coverArt);
        requestBroadcast(ContentFlags.MUSIC);
    }

    private void setTrackInfo(String artist, String album, String title, long duration, String coverUri) {
        mMusicState.updateTrackInfo(artist, album, title, duration, coverUri);
        requestBroadcast(ContentFlags.MUSIC);
        // The second request cancels the first pending dispatch, so both flags go out together in
        // one dispatch 200 ms later.
        requestBroadcast(ContentFlags.MUSIC_COVER);
    }

    private void setMusicSource(String packageName) {
        // Broadcasts only when setPlayerPackage returns true; the binder schedules the cache write
        // either way.
        if (mMusicState.setPlayerPackage(packageName)) {
            requestBroadcast(ContentFlags.MUSIC);
        }
    }

    private void setQueue(List<MediaSession.QueueItem> queueItems) {
        mMusicState.setQueue(queueItems);
        requestBroadcast(ContentFlags.MUSIC);
    }

    private void setMediaStateIndex(int mediaState) {
        // The int is a MediaState ordinal, matching getMediaStateIndex; a value outside 0 to
        // values().length-1 throws ArrayIndexOutOfBoundsException.
        mMusicState.setMediaState(MediaState.values()[mediaState]);
        requestBroadcast(ContentFlags.MUSIC);
    }

    private void setPosition(long currentPosition) {
        // Position changes use MUSIC_PROGRESS only and schedule no cache write of their own.
        if (mMusicState.setTrackPosition(currentPosition)) {
            requestBroadcast(ContentFlags.MUSIC_PROGRESS);
        }
    }

    @NonNull
    public String getMusicSummary() {
        return mMusicState.getCoverUri();
    }

    /**
     * Returned by onBind. Setters for media state, track info, queue and music source schedule a
     * music cache write; album art, position and key events only update state and broadcast.
     */
    private final ISBNService.CacheBinder mBinder = new ISBNService.CacheBinder() {

        @Override
        public int getPriority(int i, boolean active) {
            return NotificationInfo.getPriority(i, active);
        }

        @Override
        public Bitmap getBitmap(int i, boolean active) {
            return NotificationInfo.getBitmap(SBNService.this, i, active);
        }

        @Override
        public String getKeyFor(String appName) {
            return NotificationInfo.getKeyFor(appName);
        }

        @Override
        public StatusBarNotification[] getActiveNotifications() {
            return NotificationInfo.getActiveNotifications();
        }

        @Override
        public int getNotificationIconResId(int i, boolean active) {
            return NotificationInfo.getIconResId(i, active);
        }

        @Override
        public String getPackageName(int i, boolean active) {
            return NotificationInfo.getPackageName(i, active);
        }

        @Override
        public Icon getIcon(int i, boolean active) {
            return NotificationInfo.getIcon(i, active);
        }

        @Override
        public String getTicker(int i, boolean active) {
            return NotificationInfo.getTicker(i, active);
        }

        @Override
        public String getNotificationTitle(int i, boolean active) {
            return NotificationInfo.getTitle(i, active);
        }

        @Override
        public String getNotificationText(int i, boolean active) {
            return NotificationInfo.getText(i, active);
        }

        @Override
        public String getTitle() {
            return mMusicState.getTitle();
        }

        @Override
        public void setMediaStateIndex(int mediaState) {
            SBNService.this.setMediaStateIndex(mediaState);
            scheduleCacheWrite(CACHE_MUSIC);
        }

        @Override
        public int getMediaStateIndex() {
            return mMusicState.getMediaState().ordinal();
        }

        @Override
        public void setTrackInfo(String artist, String album, String title, long duration, String coverUri) {
            SBNService.this.setTrackInfo(artist, album, title, duration, coverUri);
            scheduleCacheWrite(CACHE_MUSIC);
        }

        @Override
        public void setQueue(List<MediaSession.QueueItem> queueItems) {
            SBNService.this.setQueue(queueItems);
            scheduleCacheWrite(CACHE_MUSIC);
        }

        @Override
        public void setAlbumArt(Bitmap coverArt) {
            SBNService.this.setAlbumArt(coverArt);
        }

        @Override
        public String getSubText(int i, boolean active) {
            return NotificationInfo.getSubText(i, active);
        }

        @Override
        public Icon getLargeIcon(int i, boolean active) {
            return NotificationInfo.getLargeIcon(i, active);
        }

        @Override
        public void notifyNotificationsChanged() {
            // Sends both the debounced NOTIFICATIONS flag and an immediate
            // ACTION_NOTIFICATIONS_CHANGED intent.
            requestBroadcast(ContentFlags.NOTIFICATIONS);
            sendBroadcast(new Intent(ACTION_NOTIFICATIONS_CHANGED));
        }

        @Override
        public int getTrackNumber() {
            return mMusicState.getTrackNumber();
        }

        @Override
        public int getNotificationCountByKey(String packageName) {
            return NotificationInfo.getCountByKey(packageName);
        }

        @Override
        public String getAlbum() {
            return mMusicState.getAlbum();
        }

        @Override
        public long getTimestamp(int i, boolean active) {
            return NotificationInfo.getTimestamp(i, active);
        }

        @Override
        public String getArtist() {
            return mMusicState.getArtist();
        }

        @Override
        public void startNotificationService() {
            SBNService.this.startNotificationService();
        }

        @Override
        public String getQueueItemArtist(int position) {
            return mMusicState.getQueueItemArtist(position);
        }

        @Override
        public PendingIntent getContentIntent(int i, boolean active) {
            return NotificationInfo.getContentIntent(i, active);
        }

        @Override
        public int getTotalCount(boolean active) {
            return NotificationInfo.getTotalCount(active);
        }

        @Override
        public long getDuration() {
            return mMusicState.getTrackDuration();
        }

        @Override
        public void setMusicSource(String packageName) {
            SBNService.this.setMusicSource(packageName);
            scheduleCacheWrite(CACHE_MUSIC);
        }

        @Override
        public int getQueueSize() {
            return mMusicState.getQueueSize();
        }

        @Override
        public String getMusicSummary() {
            return SBNService.this.getMusicSummary();
        }

        @Override
        public void setPosition(long currentPosition) {
            SBNService.this.setPosition(currentPosition);
        }

        @Override
        public void updateMediaState(int keyCode) {
            SBNService.this.updateMediaState(keyCode);
        }

        @Override
        public String getPlayerPackage() {
            return mMusicState.getPlayerPackage(SBNService.this);
        }

        @Override
        public long getTrackPosition() {
            return mMusicState.getTrackPosition();
        }

        @Override
        public PendingIntent getDeleteIntent(int i, boolean active) {
            return NotificationInfo.getDeleteIntent(i, active);
        }

        @Override
        public String getCategory(int i, boolean active) {
            return NotificationInfo.getCategory(i, active);
        }

        @Override
        public String getQueueItemTitle(int position) {
            return mMusicState.getQueueItemTitle(position);
        }

        @Override
        public Bitmap getCoverArt() {
            return mMusicState.getCoverArt();
        }
    };

    @Override
    protected void readCache(CacheReader cache) {
        // Yields a fresh MusicState when no saved file is usable.
        MusicState musicState = cache.readCacheObject(CACHE_MUSIC, MusicState.class);
        // Keeps the in-memory state unless the saved one has a later getLastUpdate: saved 1000
        // against current 500 replaces it, while equal values keep it.
        if (mMusicState == null || musicState.getLastUpdate() > mMusicState.getLastUpdate()) {
            mMusicState = musicState;
            requestBroadcast(ContentFlags.MUSIC);
        }
    }

    @Override
    protected void writeCache(CacheWriter cache, @NonNull Set<String> keys) {
        // Empty keys mean a full write, so music.json is written on full writes and on music-key
        // writes.
        if (keys.isEmpty() || keys.contains(CACHE_MUSIC)) {
            cache.writeCacheObject(CACHE_MUSIC, mMusicState);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        // Base onCreate runs first and starts the cache load and the screen receiver.
        super.onCreate();
        startNotificationService();
    }

}
