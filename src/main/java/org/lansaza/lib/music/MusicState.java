package org.lansaza.lib.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.ReceiverMapper;

public class MusicState {

    private static final String TAG = Logger.tagFor(MusicState.class);
    @SerializedName("title") private String mTitle;
    @SerializedName("artist") private String mArtist;
    @SerializedName("album") private String mAlbum;
    @SerializedName("track_duration") private long mTrackDuration;
    @SerializedName("media_queue") private MusicQueueItem[] mMusicQueue;
    @SerializedName("media_state") private MediaState mMediaState;
    @SerializedName("media_index") private int mTrackNumber;
    @SerializedName("player_pkg") private String mPlayerPkg;
    @SerializedName("cover_uri") private String mCoverUri;
    @SerializedName("last_update") private long mLastUpdate;
    /**
     * Transient fields are skipped by Gson, so cover art and position are never serialized.
     */
    private transient Bitmap mCoverArt;
    private transient long mTrackPosition;

    public MusicState() {
        mCoverUri = "";
        mTrackPosition = -1;
        mMediaState = MediaState.STOPPED;
        mMusicQueue = new MusicQueueItem[0];
        mTrackNumber = 0;
        mLastUpdate = 0;
    }

    @Nullable
    private MusicQueueItem getQueueItem(int position) {
        // A negative or out-of-range position yields null, which the public getters turn into "".
        if (position >= 0 && mMusicQueue != null && position < mMusicQueue.length) {
            return mMusicQueue[position];
        }
        return null;
    }

    /**
     * Resets to index 0, and the first queue item whose title matches wins. With no match the
     * index stays 0, the same as a match on the first item. The timestamp is updated even when
     * nothing changed.
     */
    private synchronized void updateTrackNumber() {
        mLastUpdate = System.currentTimeMillis();
        mTrackNumber = 0;
        if (mMusicQueue != null) {
            for (int i = 0; i < mMusicQueue.length; i++) {
                if (StringUtils.equals(mMusicQueue[i].getTitle(), mTitle)) {
                    mTrackNumber = i;
                    return;
                }
            }
        }
    }

    private static void dispatchMediaKeyEvent(Context context, String playerPkg, int action, int key) {
        KeyEvent keyEvent = new KeyEvent(action, key);

        MediaController mediaController = NotificationService.getActiveMediaController();
        boolean keySent = false;
        if (mediaController != null) {
            keySent = mediaController.dispatchMediaButtonEvent(keyEvent);
        }
        // Fall back to a media button broadcast when no session took the key
        if (!keySent) {
            // The fallback broadcast is sent only when there is no controller or the controller
            // did not take the key, so the key is delivered once.
            String receiverClassName = ReceiverMapper.getReceiverClassName(context, playerPkg);
            if (receiverClassName == null || TextUtils.isEmpty(receiverClassName)) {
                // With no mapped receiver class, the package name itself is used as the class
                // name.
                receiverClassName = playerPkg;
                Logger.warn(TAG, "Media controller didnt respond, no receiver for: " + playerPkg);
            }
            Intent intent = new Intent();
            intent.setClassName(playerPkg, receiverClassName);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            intent.setAction(Intent.ACTION_MEDIA_BUTTON);
            context.sendBroadcast(intent);
        }
    }

    public Bitmap getCoverArt() {
        return mCoverArt;
    }

    @NonNull
    public String getCoverUri() {
        if (StringUtils.isEmpty(mCoverUri)) {
            return "";
        }
        return mCoverUri;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public MediaState getMediaState() {
        // The live playback state, when present, overwrites the stored state. Otherwise the last
        // stored value is returned.
        MediaController mediaController = NotificationService.getActiveMediaController();
        if (mediaController != null) {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                setMediaState(MediaState.fromPlayBackState(playbackState.getState()));
            }
        }
        return mMediaState;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getTrackDuration() {
        return mTrackDuration;
    }

    public String getPlayerPackage(Context context) {
        if (!TextUtils.isEmpty(mPlayerPkg)) {
            return mPlayerPkg;
        }
        // HashSet order is unspecified, so with several configured players any one of them may be
        // returned. With none, the result is "".
        HashSet<String> activePlayers = AppSettings.DEFAULT.get(context).getPlayerPackages();
        Iterator<String> it = activePlayers.iterator();
        return it.hasNext() ? it.next() : "";
    }

    public int getQueueSize() {
        return mMusicQueue != null ? mMusicQueue.length : 0;
    }

    public String getQueueItemArtist(int position) {
        MusicQueueItem item = getQueueItem(position);
        if (item != null) {
            return item.getSubTitle();
        }
        return "";
    }

    public String getQueueItemTitle(int position) {
        MusicQueueItem item = getQueueItem(position);
        if (item != null) {
            return item.getTitle();
        }
        return "";
    }

    public int getTrackNumber() {
        return mTrackNumber;
    }

    public long getTrackPosition() {
        // The live session position is preferred. The stored value starts at -1 until
        // setTrackPosition() is called.
        MediaController mediaController = NotificationService.getActiveMediaController();
        if (mediaController != null) {
            PlaybackState playbackState = mediaController.getPlaybackState();
            if (playbackState != null) {
                return playbackState.getPosition();
            }
        }
        return mTrackPosition;
    }

    public synchronized void sendMediaKeyEvent(Context context, int action, int key) {
        dispatchMediaKeyEvent(context, getPlayerPackage(context), action, key);
    }

    public synchronized void setCoverArt(Bitmap coverArt) {
        mCoverArt = coverArt;
    }

    public void setMediaState(MediaState mediaState) {
        mMediaState = mediaState;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format("%s/%s/%s/%s/%s/%s", mTitle, mArtist, mAlbum, mPlayerPkg, mTrackDuration, mMediaState);
    }

    public synchronized boolean setPlayerPackage(String player) {
        // Returns false when the player is unchanged, or when null is passed while a player is
        // already set. A real change drops the old queue because it belonged to the previous
        // player. mTrackNumber is left as it was.
        if (mPlayerPkg != null && (mPlayerPkg.equals(player) || player == null)) {
            return false;
        }
        mPlayerPkg = player;
        mMusicQueue = new MusicQueueItem[0];
        return true;
    }

    public synchronized boolean setTrackPosition(long position) {
        if (mTrackPosition != position) {
            mTrackPosition = position;
            return true;
        }
        return false;
    }

    /**
     * The title must be assigned before updateTrackNumber(), which matches queue items against
     * mTitle.
     */
    public void updateTrackInfo(String artist, String album, String title, long trackDuration, String coverUri) {
        mTrackDuration = trackDuration;
        mArtist = artist;
        mAlbum = album;
        mTitle = title;
        mCoverUri = coverUri;
        updateTrackNumber();
    }

    public void setQueue(List<MediaSession.QueueItem> queue) {
        MusicQueueItem[] newQueue;
        if (queue != null) {
            newQueue = new MusicQueueItem[queue.size()];
            for (int i = 0; i < queue.size(); i++) {
                newQueue[i] = new MusicQueueItem(queue.get(i));
            }
        }
        else {
            newQueue = new MusicQueueItem[0];
        }

        // The array is built outside the lock and only swapped in under it. The swap must come
        // before updateTrackNumber() so the index is searched in the new queue.
        synchronized (this) {
            mMusicQueue = newQueue;
        }
        updateTrackNumber();
    }
}
