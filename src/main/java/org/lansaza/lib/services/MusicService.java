/*
 * Exposes now-playing data and media controls from a bound MusicManager service. bindMusicService
 * binds only when NotificationHelper reports notification access. mServiceBound keeps the
 * bindService result, and the connection callbacks set and clear mMusicManagerInterface. Each
 * getter that queries the remote interface needs both. When either is missing or a remote call
 * fails, most getters fall back to sample values in the editor and to empty or neutral values
 * elsewhere. Music and cover broadcasts add update flags; a cover broadcast also deletes the file
 * behind getCoverPath, so the next call creates a new one.
 */
package org.lansaza.lib.services;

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
     * isCoverFile matches this name case-insensitively.
     */
    private static final String COVER_FILENAME = "pOwz3mu9WrQsE3";

    /**
     * Null until getCoverPath creates the file, and reset to null after each COVER_UPDATED
     * broadcast.
     */
    private File mCoverFakeFile = null;

    /**
     * Holds the result of the last bindService call. The connection callbacks leave it unchanged,
     * so getters also require a non-null interface.
     */
    boolean mServiceBound = false;

    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected.
     */
    MusicManagerInterface mMusicManagerInterface;

    public MusicService(KServiceManager manager, ServiceType type) {
        super(manager, type);
        // The interface arrives later through the connection callback, so getters called right
        // after construction return their fallbacks.
        bindMusicService();
    }

    /**
     * Becoming visible drops the binding and creates it again; becoming hidden only issues another
     * bind request.
     */
    @Override
    protected void onVisibilityChanged(boolean visible) {
        if (visible) {
            unbindMusicService();
            bindMusicService();
        } else {
            bindMusicService();
        }
    }

    /**
     * Both actions add flag 4096; only COVER_UPDATED also adds 8192 and deletes the current cover
     * file, so the next getCoverPath call creates it anew.
     */
    @Override
    protected void onIntentReceived(KUpdateFlags flags, Intent intent) {
        if ("org.lansaza.action.MUSIC_UPDATED".equals(intent.getAction()) || "org.lansaza.action.COVER_UPDATED".equals(intent.getAction())) {
            flags.add(4096);
            if ("org.lansaza.action.COVER_UPDATED".equals(intent.getAction())) {
                flags.add(8192);
                if (mCoverFakeFile != null) {
                    mCoverFakeFile.setLastModified(System.currentTimeMillis());
                    mCoverFakeFile.delete();
                    mCoverFakeFile = null;
                }
            }
        }
    }

    /**
     * Only the broadcast filter gets actions; the service filter is left untouched.
     */
    @Override
    protected void registerFilters(IntentFilter service, IntentFilter broadcast) {
        broadcast.addAction("org.lansaza.action.MUSIC_UPDATED");
        broadcast.addAction("org.lansaza.action.COVER_UPDATED");
    }

    /**
     * Nothing is polled; changes come in through onIntentReceived.
     */
    @Override
    protected boolean onUpdate(KUpdateFlags flags, boolean init) {
        return false;
    }

    /**
     * The getters below follow this pattern. A RemoteException is logged and falls through to the
     * fallback: a sample string in the editor, an empty string elsewhere.
     */
    public String getArtist() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getArtist();
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get artist: "  + e.getMessage());
            }
        }
        return isEditor() ? "Artist Name" : "";
    }

    public String getAlbum() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getAlbum();
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get album: "  + e.getMessage());
            }
        }
        return isEditor() ? "Album Name" : "";
    }

    public String getTitle() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getTitle();
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get title: "  + e.getMessage());
            }
        }
        return isEditor() ? "Tracke Title" : "";
    }

    /**
     * The remote value is divided by 1000 before the int cast; for example, 215,400 becomes 215.
     * Outside the editor the fallback is 1, not 0.
     */
    public int getDuration() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return (int)(mMusicManagerInterface.getDuration() / 1000);
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get duration: "  + e.getMessage());
            }
        }
        return isEditor() ? 200 : 1;

    }

    /**
     * The editor fallback of 100 is half of getDuration's 200.
     */
    public int getPosition() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return (int)(mMusicManagerInterface.getPosition() / 1000);
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get position: "  + e.getMessage());
            }
        }
        return isEditor() ? 100 : 0;
    }

    public String getMusicPackage() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getPackage();
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get music package: "  + e.getMessage());
            }
        }
        return isEditor() ? "org.music.package" : "";
    }

    /**
     * Also catches OutOfMemoryError. Every failure, including in the editor, returns null.
     */
    public Bitmap getCoverArt() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                return mMusicManagerInterface.getCoverArt();
            } catch (RemoteException|OutOfMemoryError ex) {
                KLog.w(TAG, "Unable to get cover art: "  + ex.getMessage());
            }
        }
        return null;
    }

    /**
     * An IOException from createNewFile is ignored, and the path is still returned.
     */
    public String getCoverPath() {
        // We're not really going to use this file, just mark the cover with a fake path
        if (mCoverFakeFile == null) {
            mCoverFakeFile = new File(KEnv.getFolder("bitmaps"), COVER_FILENAME);
            try { mCoverFakeFile.createNewFile(); } catch (IOException e) {}
        }
        return mCoverFakeFile.getAbsolutePath();
    }

    /**
     * Compares only the file name, so a file with this name matches in any directory; null gives
     * false.
     */
    public static boolean isCoverFile(File file) {
        return file != null && file.getName().equalsIgnoreCase(COVER_FILENAME);
    }

    /**
     * Maps remote codes 1 to 9 onto MusicState; for example, 3 gives PLAYING and 2 gives PAUSED.
     * Any unlisted code, a missing binding or a RemoteException yields NONE.
     */
    public MusicState getState() {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {
                switch (mMusicManagerInterface.getPlaybackState()) {
                    case 8:
                        return MusicState.BUFFERING;
                    case 9:
                        return MusicState.ERROR;
                    case 4:
                        return MusicState.FORWARDING;
                    case 5:
                        return MusicState.REWINDING;
                    case 6:
                        return MusicState.SKIPPING_FORWARDS;
                    case 7:
                        return MusicState.SKIPPING_BACKWARDS;
                    case 2:
                        return MusicState.PAUSED;
                    case 3:
                        return MusicState.PLAYING;
                    case 1:
                        return MusicState.STOPPED;
                }
            } catch (RemoteException e) {
                KLog.w(TAG, "Unable to get music package: "  + e.getMessage());
            }
        }
        return MusicState.NONE;
    }

    /**
     * Maps the three known actions to media key codes and logs any other action. Does nothing when
     * not bound or not connected.
     */
    public void sendAction(MusicAction action) {
        if (mServiceBound && mMusicManagerInterface != null) {
            try {

                if (action == MusicAction.PLAY_PAUSE) {
                    mMusicManagerInterface.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

                } else if (action == MusicAction.NEXT) {
                    mMusicManagerInterface.sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);

                } else if (action == MusicAction.PREVIOUS) {
                    mMusicManagerInterface.sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);

                } else {
                    KLog.w(TAG, "Unknown action: " + action);
                }

            } catch (RemoteException e) {
                KLog.w(TAG, "Unable send event: " + action);
            }
        }
    }

    /**
     * Without notification access, no bind is attempted and mServiceBound keeps its previous
     * value.
     */
    private void bindMusicService() {
        if (NotificationHelper.hasNotificationAccess(getContext())) {
            mServiceBound = getContext().bindService(new Intent(getContext(), MusicManager.class), mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            KLog.w(TAG,"Not registering service since Notification access not granted");
        }
    }

    /**
     * Exceptions from unbindService are swallowed, and mServiceBound is not changed here.
     */
    private void unbindMusicService() {
        if (mServiceConnection != null && mServiceBound) {
            try {
                getContext().unbindService(mServiceConnection);
            } catch (Exception ex) {}
        }
    }

    /**
     * This field initializer runs after super(...) returns but before the constructor body, so the
     * constructor's bindMusicService already sees a non-null connection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder in the MusicManagerInterface AIDL proxy.
            mMusicManagerInterface = MusicManagerInterface.Stub.asInterface(service);
            KLog.w(TAG, "onServiceConnected() connected", new Object[0]);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mMusicManagerInterface = null;
            KLog.w(TAG, "onServiceDisconnected() disconnected", new Object[0]);
        }
    };
}
