/*
 * Exposes the current media session (title, artist, album, position, duration, cover, queue and
 * play state) by binding to SBNService and forwarding each call to its ISBNService binder
 * interface, and sends play/pause, next and previous as media key codes. Binding starts in the
 * constructor and is retried by requestInfo and onEnabledChanged, but only while
 * notification-listener access is granted. MusicConnection stores the binder when it arrives and
 * fires MUSIC and MUSIC_COVER events; a disconnect clears it and unbinds. Every accessor falls
 * back to a default when not connected or on RemoteException, with placeholder values in debug
 * mode.
 */
package org.lansaza.lib.brokers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.music.MediaState;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.services.ISBNService;
import org.lansaza.lib.services.SBNService;
import org.lansaza.lib.utils.NotificationListenerUtils;

/**
 * A broker for music players. It binds to the SBNService
 * for monitoring other players music sessions
 */
public class MusicBroker extends BaseBroker {

    private static final String TAG = AppLogger.tagFor(MusicBroker.class);

    /**
     * Created once, so bindService and unbindService always pass the same connection object, which
     * the platform needs in order to match an unbind to its bind.
     */
    private final ServiceConnection mServiceConnection = new MusicConnection(this);

    /**
     * Set only by the connection callback, not by bindService, and cleared on unbind. It stays null between a successful
     * bind and onServiceConnected, so every call checks it alongside mServiceBound.
     */
    ISBNService mISBNService;

    /**
     * Holds the result of the last bindService call, and unbindService only calls the platform
     * when it is true; it can be true while mISBNService is still null.
     */
    private boolean mServiceBound = false;

    protected MusicBroker(BrokerManager broker) {
        super(broker);
        // If notification access is not granted, nothing is bound here, and a later requestInfo or
        // onEnabledChanged(true) retries.
        bindService();
    }

    /**
     * Can be called repeatedly: when not bound it only resets both fields. Exceptions from the
     * platform unbind (such as an unregistered connection) are swallowed so teardown always
     * completes.
     */
    private void unbindService() {
        if (mServiceBound) {
            try {
                getContext().unbindService(mServiceConnection);
            } catch (Exception ignored) {
            }
        }
        mServiceBound = false;
        // Clearing the binder makes every accessor return its fallback at once rather than call
        // into an interface that is going away.
        mISBNService = null;
    }

    private void bindService() {
        // Releasing any earlier binding first keeps the single connection from being bound twice
        // when requestInfo or onEnabledChanged rebinds.
        unbindService();
        if (NotificationListenerUtils.isNotificationListenerEnabled(getContext())) {
            // A true result only means the bind was started; the binder arrives later through
            // MusicConnection.onServiceConnected.
            mServiceBound = getContext().bindService(
                    new Intent(getContext(), SBNService.class),
                    mServiceConnection,
                    Context.BIND_AUTO_CREATE
            );
        } else {
            AppLogger.warn(TAG, "Not registering service since Notification access not granted");
        }
    }

    @SuppressWarnings("unused")
    public int getTitleIndex() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getTrackNumber();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get title: " + e.getMessage());
            }
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public int getPositionSeconds() {
        if (mServiceBound && mISBNService != null) {
            try {
                long pos = mISBNService.getTrackPosition();
                // Milliseconds are converted to whole seconds by integer division, so 125999 ms
                // becomes 125.
                return (int)(pos / 1000);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get position: " + e.getMessage());
            }
        }
        return isDebugMode() ? 100 : 0;
    }

    @SuppressWarnings("unused")
    public boolean isPlaying() {
        // Built on getMediaState, so it is false whenever the service is not connected, because
        // that case yields NONE.
        return (getMediaState() == MediaState.PLAYING);
    }

    /**
     * When connected, asks the service to start its notification service; otherwise it tries to
     * bind, and results arrive later through the MUSIC events fired on connection.
     */
    public void requestInfo() {
        if (mServiceBound && mISBNService != null) {
            try {
                mISBNService.startNotificationService();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get info from service: " + e.getMessage());
            }
        } else {
            bindService();
        }
    }

    @SuppressWarnings("unused")
    public String getAlbum() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getAlbum();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get album: " + e.getMessage());
            }
        }
        return isDebugMode() ? "Album Name" : "";
    }

    @SuppressWarnings("unused")
    public String getArtist() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getArtist();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get artist: " + e.getMessage());
            }
        }
        return isDebugMode() ? "Artist Name" : "";
    }

    @SuppressWarnings("unused")
    public Bitmap getCoverArt() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getCoverArt();
            } catch (RemoteException|OutOfMemoryError e) {
                AppLogger.warn(TAG, "Unable to get cover art: " + e.getMessage());
            }
        }
        return null;
    }

    @SuppressWarnings("unused")
    public String getCoverPath() {
        if (mServiceBound && mISBNService != null) {
            try {
                // Returns whatever the service's getMusicSummary reports; the empty string below
                // is the fallback.
                return mISBNService.getMusicSummary();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get music cover path: " + e.getMessage());
            }
        }
        return "";
    }

    @SuppressWarnings("unused")
    public String getPackageName() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getPlayerPackage();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get music package: " + e.getMessage());
            }
        }
        return isDebugMode() ? "org.music.package" : "";
    }

    @SuppressWarnings("unused")
    public MediaState getMediaState() {
        if (mServiceBound && mISBNService != null) {
            try {
                int stateInt = mISBNService.getMediaStateIndex();
                // The service's index is used as an ordinal into MediaState.values(), so the
                // enum's declaration order must match the indices the service produces; an index
                // of 0 maps to the first constant.
                return MediaState.values()[stateInt];
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get music package: " + e.getMessage());
            }
        }
        return MediaState.NONE;
    }

    @SuppressWarnings("unused")
    public int getQueueIndex() {
        if (mServiceBound && mISBNService != null) {
            try {
                // Returns the service's queue size.
                return mISBNService.getQueueSize();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get title: " + e.getMessage());
            }
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public String getQueueSubTitle(int queue) {
        if (mServiceBound && mISBNService != null) {
            try {
                // The queue argument is passed to the service unchanged as the item index.
                return mISBNService.getQueueItemArtist(queue);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get sub title: " + e.getMessage());
            }
        }
        return isDebugMode() ? "Queue title" : "";
    }

    @SuppressWarnings("unused")
    public String getQueueTitle(int queue) {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getQueueItemTitle(queue);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get title: " + e.getMessage());
            }
        }
        return isDebugMode() ? "Queue title" : "";
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public String getTrackTitle() {
        if (mServiceBound && mISBNService != null) {
            try {
                return mISBNService.getTitle();
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get title: " + e.getMessage());
            }
        }
        return isDebugMode() ? "Track Title" : "";
    }

    @SuppressWarnings("unused")
    public int getDurationSeconds() {
        if (mServiceBound && mISBNService != null) {
            try {
                long duration = mISBNService.getDuration();
                // Same millisecond-to-second truncation as getPositionSeconds; the fallback
                // outside debug mode is 1, not 0.
                return (int)(duration / 1000);
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable to get duration: " + e.getMessage());
            }
        }
        return isDebugMode() ? 200 : 1;
    }

    @Override
    protected void stopObserving() {
        unbindService();
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        if (enabled) {
            // Only enabling triggers a bind, and only when not fully connected; disabling leaves
            // the binding in place until stopObserving.
            if (mISBNService == null || !mServiceBound) {
                bindService();
            }
        }
    }

    public void sendAction(MusicAction action) {
        if (mServiceBound && mISBNService != null) {
            try {
                // Each supported action maps to one KeyEvent media key code that the service
                // applies; any other action is only logged.
                if (action == MusicAction.PLAY_PAUSE) {
                    mISBNService.updateMediaState(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                } else if (action == MusicAction.NEXT) {
                    mISBNService.updateMediaState(KeyEvent.KEYCODE_MEDIA_NEXT);
                } else if (action == MusicAction.PREVIOUS) {
                    mISBNService.updateMediaState(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                } else {
                    AppLogger.warn(TAG, "Unknown action: " + action);
                }
            } catch (RemoteException e) {
                AppLogger.warn(TAG, "Unable send event: " + action);
            }
        }
    }

    /**
     * Static, holding only a weak reference, so a pending connection callback does not keep the
     * broker reachable.
     */
    private static class MusicConnection implements ServiceConnection {

        private final WeakReference<MusicBroker> mBrokerRef;

        MusicConnection(MusicBroker broker) {
            mBrokerRef = new WeakReference<>(broker);
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MusicBroker broker = mBrokerRef.get();
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceConnected: broker destroyed");
                return;
            }
            // The raw binder is wrapped through ISBNService.CacheBinder.asInterface before being
            // stored, which makes the accessors usable from this point.
            broker.mISBNService = ISBNService.CacheBinder.asInterface(iBinder);
            // Both MUSIC and MUSIC_COVER are fired so listeners re-read track data and cover art
            // now that the service is connected.
            broker.notifyEvent(ContentFlags.MUSIC);
            broker.notifyEvent(ContentFlags.MUSIC_COVER);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MusicBroker broker = mBrokerRef.get();
            if (broker == null) {
                AppLogger.warn(TAG, "onServiceDisconnected: broker destroyed");
                return;
            }
            // The binder is cleared and the binding released, and nothing here rebinds; a later
            // requestInfo or onEnabledChanged(true) does that.
            broker.mISBNService = null;
            broker.unbindService();
        }
    }
}
