/*
 * Android bound service that holds the current player's package, track metadata, playback state,
 * position and cover art, and exposes them through a binder stub whose setters hand off to the
 * service's public methods. Changes that matter send argument-free broadcast intents (status,
 * cover, progress), so listeners read the new values back through the binder. Artist, title,
 * album, package and duration are written to private shared preferences by saveState and reloaded
 * in onCreate, which also starts NotificationService. Media key presses go to the session
 * controller that NotificationService provides, with a direct broadcast to the player's media
 * button receiver as fallback.
 */
package org.lansaza.lib.music;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import java.util.List;

import org.lansaza.lib.KLog;
import org.lansaza.lib.brokers.MusicState;

public class MusicManager extends Service {
    private final static String TAG = KLog.makeLogTag(MusicManager.class);

    String mMusicPackageName;
    String mTitle;
    String mAlbum;
    String mArtist;
    long mTrackDuration;
    /**
     * -1 means no position has been pushed yet, so the first updateTrackPosition call with any
     * other value broadcasts.
     */
    long mTrackPosition = -1;
    Bitmap mCoverArt;
    /**
     * setMusicState broadcasts only when the state differs from this value, so a first STOPPED
     * report is silent.
     */
    MusicState mMusicState = MusicState.STOPPED;

    /**
     * Keys in the "music" preferences file, written by saveState and read back in onCreate.
     */
    private static final String SHARED_PREFS = "music";
    private static final String MUSIC_PACKAGE = "MUSIC_PACKAGE";
    private static final String MUSIC_DATA_ARTIST = "ARTIST";
    private static final String MUSIC_DATA_TITLE = "TITLE";
    private static final String MUSIC_DATA_ALBUM = "ALBUM";
    private static final String MUSIC_DATA_DURATION = "DURATION";

    /**
     * These intents carry no extras; receivers query the binder for the data that changed.
     */
    public static final String ACTION_MUSIC_UPDATED = "org.lansaza.action.MUSIC_STATUS_UPDATED";
    public static final String ACTION_COVER_UPDATED = "org.lansaza.action.MUSIC_COVER_UPDATED";
    public static final String ACTION_PROGRESS_UPDATED = "org.lansaza.action.MUSIC_PROGRESS_UPDATED";

    /**
     * Returned from onBind; the setters route to the service's own methods, so remote and
     * in-process callers share the same change checks and broadcasts.
     */
    private final MusicManagerInterface.Stub mBinder = new MusicManagerInterface.Stub() {

        @Override
        public void checkActiveApp() throws RemoteException {
            refreshCurrentMusicPackage();
        }

        @Override
        public void setMusicState(int state) throws RemoteException {
            MusicManager.this.setMusicState(state);
        }

        @Override
        public void updateTrackPosition(long pos) throws RemoteException {
            MusicManager.this.updateTrackPosition(pos);
        }

        @Override
        public void updateCoverArt(Bitmap bitmap) throws RemoteException {
            MusicManager.this.updateCoverArt(bitmap);
        }

        @Override
        public void updateMusic(String artist, String album, String track, long duration) {
            MusicManager.this.updateTrackInfo(artist, album, track, duration);
        }

        @Override
        public boolean isMusicApp(String pckg) throws RemoteException {
            return MusicManager.this.hasMediaButtonReceiver(pckg);
        }

        @Override
        public String getArtist() throws RemoteException {
            return mArtist;
        }

        @Override
        public void sendMediaEvent(int code) throws RemoteException {
            MusicManager.this.sendMediaKeyPress(code);
        }

        @Override
        public void updateMusicPackageName(String pckg) throws RemoteException {
            MusicManager.this.updateMusicPackage(pckg);
        }

        @Override
        public String getAlbum() throws RemoteException {
            return mAlbum;
        }

        @Override
        public String getTitle() throws RemoteException {
            return mTitle;
        }

        @Override
        public long getTrackDuration() throws RemoteException {
            return mTrackDuration;
        }

        @Override
        public long getTrackPosition() throws RemoteException {
            // A live estimate from the active controller wins; the last pushed mTrackPosition is
            // used only when neither controller nor a playback state is available.
            RemoteController remoteController = NotificationService.getRemoteController();
            if (remoteController != null) {
                return remoteController.getEstimatedMediaPosition();
            }
            MediaController mMediaController = NotificationService.getMediaController();
            if (mMediaController != null) {
                PlaybackState playbackState = mMediaController.getPlaybackState();
                if (playbackState != null) {
                    return playbackState.getPosition();
                }
            }
            return mTrackPosition;
        }

        @Override
        public int getMusicState() throws RemoteException {
            // The state crosses the binder as its ordinal and setMusicState maps it back with
            // values()[state], so both sides depend on the enum's declaration order.
            return mMusicState.ordinal();
        }

        @Override
        public String getMusicPackage() throws RemoteException {
            return mMusicPackageName;
        }

        @Override
        public Bitmap getCoverart() throws RemoteException {
            return mCoverArt;
        }

    };

    private void dispatchMediaKeyEvent(int action, int code) {
        KeyEvent keyEvent = new KeyEvent(action, code);
        boolean handled = false;
        // Below API 21 the key goes through RemoteController, otherwise through the session's
        // MediaController.
        if (Build.VERSION.SDK_INT < 21) {
            RemoteController remoteController = NotificationService.getRemoteController();
            if (remoteController != null) {
                handled = remoteController.sendMediaKeyEvent(keyEvent);
            }
        } else {
            MediaController mediaController = NotificationService.getMediaController();
            if (mediaController != null) {
                handled = mediaController.dispatchMediaButtonEvent(keyEvent);
            }
        }

        // Fall back to broadcasting the key to the player's media button receiver
        if (!handled && mMusicPackageName != null) {
            Intent intent = new Intent();
            // The target class is the package's ACTION_MEDIA_BUTTON receiver, looked up through
            // PackageManager on each fallback.
            intent.setClassName(mMusicPackageName, findMediaButtonReceiver(mMusicPackageName));
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            intent.setAction(Intent.ACTION_MEDIA_BUTTON);
            sendBroadcast(intent);
        }

        // Sent for every event, handled or not, so one sendMediaKeyPress produces two status
        // broadcasts.
        broadcast(ACTION_MUSIC_UPDATED);
    }

    /**
     * Empty or null values delete the key instead of storing them, so a later getStringPref falls
     * back to its default.
     */
    private void putOrRemoveString(SharedPreferences.Editor editor, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    /**
     * Starts NotificationService with the "StartUp" action; the controllers it hands out are what
     * dispatchMediaKeyEvent and getTrackPosition consult.
     */
    private void registerSession() {
        KLog.debug(TAG, "Registering session");
        Intent intent = new Intent(this, NotificationService.class);
        intent.setAction("StartUp");
        startService(intent);
        broadcast(ACTION_MUSIC_UPDATED);
    }

    private void saveState() {
        SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).edit();
        putOrRemoveString(editor, MUSIC_DATA_ARTIST, mArtist);
        putOrRemoveString(editor, MUSIC_DATA_TITLE, mTitle);
        putOrRemoveString(editor, MUSIC_DATA_ALBUM, mAlbum);
        putOrRemoveString(editor, MUSIC_PACKAGE, mMusicPackageName);
        editor.putLong(MUSIC_DATA_DURATION, mTrackDuration);
        // apply writes asynchronously, so the broadcast below can reach listeners before the write
        // lands on disk.
        editor.apply();
        broadcast(ACTION_MUSIC_UPDATED);
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private String getRunningPackageName() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Takes the top activity of the most recent task; the getPackageInfo lookup below returns
        // null when that package is not installed.
        String topPackageName = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
        String packageName = null;
        try {
            packageName = getPackageManager().getPackageInfo(topPackageName, 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            //Ignore
        }
        return packageName;
    }

    private String getStringPref(String key) {
        // Missing keys give "" for strings and -1 for the duration, so after a restart with
        // nothing saved the fields are empty strings, not null.
        return getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getString(key, "");
    }

    private long getLongPref(String key) {
        return getSharedPreferences(SHARED_PREFS, MODE_PRIVATE).getLong(key, -1);
    }

    /**
     * Scans every ACTION_MEDIA_BUTTON receiver and returns the class name of the first one in the
     * given package; an empty name or no match gives "", which hasMediaButtonReceiver reads as not
     * a music app.
     */
    private String findMediaButtonReceiver(String pckgName) {
        if (!TextUtils.isEmpty(pckgName)) {
            PackageManager packageManager = getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
            for (ResolveInfo resolveInfo : broadcastReceivers) {
                if (pckgName.equals(resolveInfo.activityInfo.packageName)) {
                    return resolveInfo.activityInfo.name;
                }
            }
        }
        return "";
    }

    // ==================== PUBLIC METHODS

    public void refreshCurrentMusicPackage() {
        String packageName = getRunningPackageName();
        // The stored package changes only when the foreground app can receive media buttons;
        // otherwise the previous player is kept.
        if (!TextUtils.isEmpty(packageName) && hasMediaButtonReceiver(packageName)) {
            updateMusicPackage(packageName);
        }
    }

    public void setMusicState(int state) {
        MusicState newState = MusicState.values()[state];
        if (mMusicState != newState) {
            mMusicState = newState;
            // A state change notifies both progress and status listeners.
            broadcast(ACTION_PROGRESS_UPDATED);
            broadcast(ACTION_MUSIC_UPDATED);
        }
    }

    public void updateTrackPosition(long position) {
        if (mTrackPosition != position) {
            KLog.verbose(TAG, "UpdatePosition %dms", position);
            mTrackPosition = position;
            broadcast(ACTION_PROGRESS_UPDATED);
        }
    }

    public void updateCoverArt(Bitmap bitmap) {
        mCoverArt = bitmap;
        broadcast(ACTION_COVER_UPDATED);
    }

    public void updateMusicPackage(String packageName) {
        if (mMusicPackageName == null || !mMusicPackageName.equals(packageName)) {
            mMusicPackageName = packageName;
            // saveState persists all metadata, not just the package, and sends a status broadcast.
            saveState();
        }
    }

    public void updateTrackInfo(String artist, String album, String track, long duration) {
        boolean needSaveState = false;

        // A negative duration is ignored and keeps the old one, e.g. duration -1 with unchanged
        // strings causes no save.
        if (duration >= 0 && mTrackDuration != duration) {
            mTrackDuration = duration;
            needSaveState = true;
        }

        // A null current value always counts as a change, and a null argument replaces a non-null
        // one, which saveState then removes from preferences.
        if (mArtist == null || !mArtist.equals(artist)) {
            needSaveState = true;
            mArtist = artist;
        }
        if (mAlbum == null || !mAlbum.equals(album)) {
            needSaveState = true;
            mAlbum = album;
        }
        if (mTitle == null || !mTitle.equals(track)) {
            needSaveState = true;
            mTitle = track;
        }

        // At most one save and one status broadcast per call, however many fields changed.
        if (needSaveState) {
            saveState();
        }
    }

    /**
     * Down then up forms one full press; each half is dispatched and, if unhandled, broadcast on
     * its own.
     */
    public void sendMediaKeyPress(int code) {
        dispatchMediaKeyEvent(KeyEvent.ACTION_DOWN, code);
        dispatchMediaKeyEvent(KeyEvent.ACTION_UP, code);
    }

    public boolean hasMediaButtonReceiver(String pckgName) {
        return !TextUtils.isEmpty(findMediaButtonReceiver(pckgName));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.debug(TAG, "onCreate");
        mTitle = getStringPref(MUSIC_DATA_TITLE);
        mAlbum = getStringPref(MUSIC_DATA_ALBUM);
        mArtist = getStringPref(MUSIC_DATA_ARTIST);
        mMusicPackageName = getStringPref(MUSIC_PACKAGE);
        // Stays -1 when no duration was ever saved.
        mTrackDuration = getLongPref(MUSIC_DATA_DURATION);
        // Runs after the stored values are loaded, so the status broadcast it sends reflects them.
        registerSession();
    }

    @Override
    public void onDestroy() {
        KLog.debug(TAG, "onDestroy");
        // Only metadata and package persist; position, state and cover art are lost when the
        // service is destroyed.
        saveState();
        super.onDestroy();
    }
}
