/*
 * Exposes the state and controls of a bound MusicManager service: bindMusicService binds only when
 * notification access is granted, and each getter forwards to the MusicManagerInterface when
 * bound, otherwise falling back to fixed values, which are placeholders while isEnabled() is true.
 * Status, progress and cover broadcasts are turned into update flags, and a cover change also
 * discards the placeholder file handed out by getCoverFilePath. onEnabledChanged rebinds every
 * time, and refresh never reports an update.
 */
package org.lansaza.lib.brokers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.music.MusicManager;
import org.lansaza.lib.music.MusicManagerInterface;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.utils.NotificationHelper;

public class MusicService extends KService {

    static final String TAG = KLog.makeLogTag(MusicService.class);

    /**
     * isCoverFile compares against this case-insensitively to recognize the file created by
     * getCoverFilePath.
     */
    private static final String COVER_FILENAME = "pOwz3mu9WrQsE3";

    /**
     * Created lazily by getCoverFilePath, then deleted and reset on each cover update so the next
     * call creates a new file.
     */
    private File mCoverFakeFile = null;

    private long mLastCoverUpdate = 0;

    /**
     * True only after bindService returned true; the interface stays null until onServiceConnected
     * runs, so every getter tests both.
     */
    boolean mServiceBound = false;

    MusicManagerInterface mMusicManagerInterface;

    /**
     * Main constructor required to create a service
     */
    public MusicService(KServiceManager kServiceManager, ServiceType serviceType) {
        super(kServiceManager, serviceType);
        bindMusicService();
    }

    public static boolean isCoverFile(File file) {
        return file != null && file.getName().equalsIgnoreCase(COVER_FILENAME);
    }

    private void bindMusicService() {
        // Without notification access nothing is bound and mServiceBound keeps its value, which
        // unbindMusicService has already reset when called from onEnabledChanged.
        if (NotificationHelper.hasNotificationAccess(getContext())) {
            Intent intent = new Intent(getContext(), MusicManager.class);
            mServiceBound = getContext().bindService(intent,
                    mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            KLog.debug(TAG, "Not registering service since Notification access not granted");
        }
    }

    private void unbindMusicService() {
        // Skips unbinding when nothing is bound, since unbindService on an unregistered connection
        // throws; any exception is ignored and the state is reset anyway.
        if (mServiceConnection != null && mServiceBound) {
            try {
                getContext().unbindService(mServiceConnection);
            } catch (Exception ignore) {
            }
            mServiceBound = false;
            mMusicManagerInterface = null;
        }
    }

    public String getArtist() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getArtist();
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get artist: " + e.getMessage());
            }
        }
        // An unbound or failing call falls back to a placeholder while isEnabled() is true and to
        // an empty string otherwise; the other getters follow the same pattern.
        return isEnabled() ? "Artist Name" : "";
    }

    @Override
    protected void registerIntentFilters(IntentFilter foregroundFilter, IntentFilter backgroundFilter) {
        // Added to the background filter, which KServiceManager registers whenever it is visible
        // or not running in the editor, so these arrive without the foreground receiver.
        backgroundFilter.addAction("org.lansaza.action.MUSIC_STATUS_UPDATED");
        backgroundFilter.addAction("org.lansaza.action.MUSIC_COVER_UPDATED");
        backgroundFilter.addAction("org.lansaza.action.MUSIC_PROGRESS_UPDATED");
    }

    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        // Each action is checked on its own: status adds 8192 and 32768, progress adds 32768 only,
        // and cover adds 16384; KServiceManager sends the combined flags once every service has
        // seen the intent.
        if ("org.lansaza.action.MUSIC_STATUS_UPDATED".equals(intent.getAction())) {
            flags.add(8192);
            flags.add(32768);
        }
        if ("org.lansaza.action.MUSIC_PROGRESS_UPDATED".equals(intent.getAction())) {
            flags.add(32768);
        }
        if ("org.lansaza.action.MUSIC_COVER_UPDATED".equals(intent.getAction())) {
            flags.add(16384);
            // Records when the cover changed and removes the current placeholder file, so the next
            // getCoverFilePath call creates a new file at the same path.
            mLastCoverUpdate = System.currentTimeMillis();
            if (mCoverFakeFile != null) {
                mCoverFakeFile.setLastModified(System.currentTimeMillis());
                mCoverFakeFile.delete();
                mCoverFakeFile = null;
            }
        }
    }

    public void sendAction(MusicAction action) {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                // Only play/pause, next and previous map to media key codes; any other action is
                // logged and ignored, as is any call while unbound.
                if (action==MusicAction.PLAY_PAUSE) {
                    mMusicManagerInterface.sendMediaEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                } else if (action==MusicAction.NEXT) {
                    mMusicManagerInterface.sendMediaEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
                } else if (action==MusicAction.PREVIOUS) {
                    mMusicManagerInterface.sendMediaEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                } else {
                    KLog.debug(TAG, "Unknown action: " + action);
                }
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable send event: " + action);
            }
        }
    }

    @Override
    protected void onEnabledChanged(boolean visible) {
        // Rebinds on every visibility change whatever the value, which also picks up notification
        // access granted after construction.
        unbindMusicService();
        bindMusicService();
    }

    @Override
    protected boolean refresh(KUpdateFlags flags, boolean force) {
        // Data comes from the bound service and broadcasts, so a refresh never reports a change.
        return false;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // Standard AIDL conversion of the binder into the remote interface; disconnection
            // clears it but leaves mServiceBound set, so the getters fall back until a reconnect.
            mMusicManagerInterface = MusicManagerInterface.Stub.asInterface(iBinder);
            KLog.debug(TAG, "onServiceConnected() connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicManagerInterface = null;
            KLog.debug(TAG, "onServiceDisconnected() disconnected");
        }

    };

    public String getAlbum() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getAlbum();
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get album: " + e.getMessage());
            }
        }
        return isEnabled() ? "Album Name" : "";
    }


    public String getTitle() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getTitle();
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get title: " + e.getMessage());
            }
        }
        return isEnabled() ? "Tracke Title" : "";
    }

    public int getDuration() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                // The remote value is divided by 1000 and truncated, e.g. 215,900 becomes 215; the
                // fallback is 200 when enabled and 1 otherwise.
                return (int)(mMusicManagerInterface.getDuration()/1000);
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get duration: " + e.getMessage());
            }
        }
        return isEnabled() ? 200 : 1;
    }

    public int getPosition() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return (int)(mMusicManagerInterface.getPosition()/1000);
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get position: " + e.getMessage());
            }
        }
        return isEnabled() ? 100 : 0;
    }

    public String getMusicPackage() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getMusicPackage();
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get music package: " + e.getMessage());
            }
        }
        return isEnabled() ? "org.music.package" : "";
    }

    public Bitmap getCoverArt() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getCover();
            } catch (RemoteException | OutOfMemoryError e) {
                KLog.debug(TAG, "Unable to get cover art: " + e.getMessage());
            }
        }
        return null;
    }

    public long getLastCoverUpdate() {
        return mLastCoverUpdate;
    }

    public String getCoverFilePath() {
        if (mCoverFakeFile == null) {
            // The path is returned even if createNewFile fails, because its IOException is
            // ignored.
            mCoverFakeFile = new File(KEnv.getFolder("bitmaps"), COVER_FILENAME);
            try {
                mCoverFakeFile.createNewFile();
            } catch (IOException ignore) {
            }
        }
        return mCoverFakeFile.getAbsolutePath();
    }

    public boolean isPlaying() {
        return getState() == MusicState.PLAYING;
    }

    public MusicState getState() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                // The remote int is used as an index into MusicState.values(), so it must be a
                // valid ordinal; NONE is returned when unbound or on RemoteException.
                return MusicState.values()[mMusicManagerInterface.getState()];
            } catch (RemoteException e) {
                KLog.debug(TAG, "Unable to get music package: " + e.getMessage());
            }
        }
        return MusicState.NONE;
    }
}
