/*
 * Keeps the volume levels of audio streams as percentages of each stream's maximum, along with the
 * ringer mode, and calls notifyEvent with ContentFlags.VOLUME when either one changes. getVolume
 * records a stream's level the first time that stream is read. While the broker is enabled, a
 * settings content observer compares each recorded stream with its live level and refreshes the
 * stored value. Ringer mode changes arrive as broadcasts on the local filter and pass through
 * updateRingerMode. adjustVolume sets or steps streams through AudioManager, and shows the system
 * volume UI unless silent is true.
 */
package org.lansaza.lib.brokers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.provider.Settings;

import java.util.HashMap;

import org.lansaza.lib.KLog;
import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.options.VolumeAction;
import org.lansaza.lib.options.VolumeStream;

public class VolumeBroker extends BaseBroker {
    private static final String TAG = KLog.makeLogTag(VolumeBroker.class);
    private AudioManager mAudioManager;
    //CHECKSTYLE:OFF
    @SuppressLint("UseSparseArrays")
    private final HashMap<Integer,Integer> mVolumeHistory = new HashMap<>();
    /**
     * Null until getRingerMode or updateRingerMode first reads the mode; while it is null,
     * updateRingerMode treats any returned mode as a change and notifies.
     */
    private RingerMode mLastRingerMode = null;
    //CHECKSTYLE:ON

    private final VolumeContentObserver mVolumeContentObserver = new VolumeContentObserver();

    VolumeBroker(BrokerManager brokerManager) {
        super(brokerManager);
    }

    @Override
    protected void stopObserving() {

    }

    /**
     * Returns the recorded percentage for the stream if there is one; otherwise getVolume reads
     * the live level and records it as a side effect.
     */
    private int getCachedVolume(int stream) {
        synchronized (mVolumeHistory) {
            if (mVolumeHistory.containsKey(stream)) {
                return mVolumeHistory.get(stream);
            }
        }
        return getVolume(stream);
    }

    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    private void updateRingerMode() {
        RingerMode mode = RingerMode.fromAudioManagerMode(getAudioManager().getRingerMode());
        if (mLastRingerMode != mode) {
            notifyEvent(ContentFlags.VOLUME);
            mLastRingerMode = mode;
        }
    }

    public RingerMode getRingerMode() {
        if (mLastRingerMode == null) {
            mLastRingerMode = RingerMode.fromAudioManagerMode(getAudioManager().getRingerMode());
        }
        return mLastRingerMode;
    }

    @Override
    protected void onEnabledChanged(boolean visible) {
        if (visible) {
            getContext().getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, mVolumeContentObserver);
        } else {
            getContext().getContentResolver().unregisterContentObserver(mVolumeContentObserver);
        }
        // Forcing a check right after registering or unregistering picks up changes made while
        // nothing was observing; it also runs when the broker is disabled.
        mVolumeContentObserver.onChange(true);
        updateRingerMode();
    }

    @Override
    protected void registerFilters(IntentFilter localFilter, IntentFilter globalFilter) {
        super.registerFilters(localFilter, globalFilter);
        // Ringer mode broadcasts arrive through the local filter and are handled in onBrokerEvent.
        localFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    @Override
    protected void onBrokerEvent(ContentFlags flags, Intent intent) {
        super.onBrokerEvent(flags, intent);
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            updateRingerMode();
        }
    }

    public void adjustVolume(VolumeStream stream, VolumeAction action, int param, boolean silent) {
        for (int streamId : stream.getStreamTypes()) {
            // The live percentage lets a mute toggle on old devices tell a muted stream apart.
            int direction = action.getAndroidDirection(getVolume(streamId), AudioManager.ADJUST_RAISE, AudioManager.ADJUST_LOWER);
            int flags = silent ? 0 : AudioManager.FLAG_SHOW_UI;
            if (action == VolumeAction.SET) {
                // param is a percentage of the stream max volume
                int max = getAudioManager().getStreamMaxVolume(streamId);
                // The result is truncated toward zero: with a max of 15 and a param of 50, 15/100
                // = 0.15, times 50 gives 7.5, so index 7 is set.
                int adjustedPerc = (int)(param  * ((float)max / 100));
                getAudioManager().setStreamVolume(streamId, adjustedPerc, flags);
            } else {
                getAudioManager().adjustStreamVolume(streamId, direction, flags);
            }
        }
    }

    public int getVolume(int stream) {
        try {
            // Example: a max of 7 and a current index of 3 give a factor of about 14.29 and a
            // value of 42. Any exception is logged and yields 0, and nothing is recorded.
            float factor = 100F / getAudioManager().getStreamMaxVolume(stream);
            int value = (int) (factor * getAudioManager().getStreamVolume(stream));
            synchronized (mVolumeHistory) {
                // Only the first reading is stored, so later calls never overwrite it; the
                // observer relies on the stored value being older in order to detect a change.
                if (!mVolumeHistory.containsKey(stream)) {
                    mVolumeHistory.put(stream, value);
                }
            }
            return value;
        } catch (Exception e) {
            KLog.e(TAG, "Unable to get volume ", e);
            return 0;
        }
    }

    private class VolumeContentObserver extends ContentObserver {
        VolumeContentObserver() {
            // No Handler is given, so onChange calls are not posted to a looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean hasUpdate = false;
            synchronized (mVolumeHistory) {
                // Putting values for existing keys inside the loop does not change the key set
                // structurally, so the iteration stays valid; getVolume takes the same lock
                // reentrantly and finds each key already present.
                for (int key : mVolumeHistory.keySet()) {
                    int currentVolume = getVolume(key);
                    if (mVolumeHistory.get(key) != currentVolume) {
                        mVolumeHistory.put(key, currentVolume);
                        hasUpdate = true;
                    }
                }
            }
            if (hasUpdate) {
                notifyEvent(ContentFlags.VOLUME);
            }
        }
    }

}
