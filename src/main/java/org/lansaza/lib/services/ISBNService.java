/*
 * Declares the contract between SBNService and its callers. Notification reads take an index with
 * an active flag, and music calls get and set the current track, queue, position and media state.
 * CacheBinder registers itself under DESCRIPTOR, so asInterface can return that same local object
 * without a proxy or parceling.
 */
package org.lansaza.lib.services;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

import java.util.List;

/**
 * What {@link SBNService} offers: notifications and music state, read by the music and
 * notification brokers and fed by the notification listener. A plain Binder: its clients reach
 * it in the same process.
 */
public interface ISBNService extends IInterface {

    /**
     * The key CacheBinder registers under and asInterface queries with. Both must use the same
     * string, or asInterface returns null.
     */
    String DESCRIPTOR = "org.lansaza.lib.services.ISBNService";

    int getPriority(int i, boolean active) throws RemoteException;

    Bitmap getBitmap(int i, boolean active) throws RemoteException;

    String getKeyFor(String appName) throws RemoteException;

    StatusBarNotification[] getActiveNotifications() throws RemoteException;

    int getNotificationIconResId(int i, boolean active) throws RemoteException;

    String getPackageName(int i, boolean active) throws RemoteException;

    Icon getIcon(int i, boolean active) throws RemoteException;

    String getTicker(int i, boolean active) throws RemoteException;

    String getNotificationTitle(int i, boolean active) throws RemoteException;

    String getNotificationText(int i, boolean active) throws RemoteException;

    String getTitle() throws RemoteException;

    void setMediaStateIndex(int mediaState) throws RemoteException;

    int getMediaStateIndex() throws RemoteException;

    void setTrackInfo(String artist, String album, String title, long duration, String coverUri) throws RemoteException;

    void setQueue(List<MediaSession.QueueItem> queueItems) throws RemoteException;

    void setAlbumArt(Bitmap coverArt) throws RemoteException;

    String getSubText(int i, boolean active) throws RemoteException;

    Icon getLargeIcon(int i, boolean active) throws RemoteException;

    void notifyNotificationsChanged() throws RemoteException;

    int getTrackNumber() throws RemoteException;

    int getNotificationCountByKey(String packageName) throws RemoteException;

    String getAlbum() throws RemoteException;

    long getTimestamp(int i, boolean active) throws RemoteException;

    String getArtist() throws RemoteException;

    void startNotificationService() throws RemoteException;

    String getQueueItemArtist(int position) throws RemoteException;

    PendingIntent getContentIntent(int i, boolean active) throws RemoteException;

    int getTotalCount(boolean active) throws RemoteException;

    long getDuration() throws RemoteException;

    void setMusicSource(String packageName) throws RemoteException;

    int getQueueSize() throws RemoteException;

    String getMusicSummary() throws RemoteException;

    void setPosition(long currentPosition) throws RemoteException;

    void updateMediaState(int keyCode) throws RemoteException;

    String getPlayerPackage() throws RemoteException;

    long getTrackPosition() throws RemoteException;

    PendingIntent getDeleteIntent(int i, boolean active) throws RemoteException;

    String getCategory(int i, boolean active) throws RemoteException;

    String getQueueItemTitle(int position) throws RemoteException;

    Bitmap getCoverArt() throws RemoteException;

    /**
     * The service side: SBNService returns one from onBind.
     */
    abstract class CacheBinder extends Binder implements ISBNService {

        /**
         * attachInterface records this object with DESCRIPTOR, which queryLocalInterface later
         * matches. Without it, asInterface would always return null.
         */
        public CacheBinder() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder from onServiceConnected, or null for a binder that is not
         * an SBNService's.
         */
        public static ISBNService asInterface(IBinder binder) {
            // A null binder gives null rather than an exception.
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns an object only for a binder in this process that was
            // attached under the same descriptor. A binder from another process gives null, since
            // no proxy is built here.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // An object attached under this descriptor that does not implement ISBNService becomes
            // null instead of a ClassCastException.
            return local instanceof ISBNService ? (ISBNService) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so onBind hands out this same instance.
            return this;
        }
    }
}
