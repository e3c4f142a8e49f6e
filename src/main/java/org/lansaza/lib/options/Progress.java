/*
 * Names the value sources a progress indicator can follow: battery, clock hands, music position,
 * media volume, or a value supplied by the caller. getLevel reads the current value from the
 * context's brokers or clock, and getSplitCount gives the matching number of steps. Each source
 * maps to one content flag, which getUsedFlags registers and needsUpdate checks to decide on a
 * redraw.
 */
package org.lansaza.lib.options;

import android.content.Context;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.brokers.BatteryBroker;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.serialization.Labeled;
import org.lansaza.lib.utils.EnumOptions;
import org.lansaza.lib.ContentFlags;

public enum Progress implements Labeled {
    BATTERY,
    H12,
    H24,
    MINS,
    MINS_5,
    @Env({KEnvType.WALLPAPER, KEnvType.LOCKSCREEN, KEnvType.WATCHFACE}) SECS,
    MUSIC,
    MUSIC_VOLUME,
    CUSTOM;

    /**
     * CUSTOM has no case in the switch and returns defValue.
     */
    public float getLevel(KContext ctx, float defValue) {
        switch (this) {
            case BATTERY:
                BatteryBroker battery = (BatteryBroker) ctx.getBroker(BrokerType.BATTERY);
                return battery.getLastSample()
                        .formatLevel(battery.getLevel());
            case H12:
                // A zero reading is shown as the full count: at 00:15, H12 gives 12 and H24 gives
                // 24, while at 13:00 H12 gives 1.
                return replaceIfZero(ctx.getTime().getHourOfDay() % 12, 12);
            case H24:
                return replaceIfZero(ctx.getTime().getHourOfDay(), 24);
            case MINS_5:
                // Counts whole five-minute blocks: minute 37 gives 7, and minutes 0 to 4 give 0,
                // which is replaced by 12.
                return replaceIfZero(ctx.getTime().getMinuteOfHour() / 5, 12);
            case MINS:
                return replaceIfZero(ctx.getTime().getMinuteOfHour(), 60);
            case SECS:
                return replaceIfZero(ctx.getTime().getSecondOfMinute(), 60);
            case MUSIC: {
                MusicBroker mp = (MusicBroker) ctx.getBroker(BrokerType.MUSIC);
                // A missing music broker also yields 0.
                if (mp != null && mp.getDurationSeconds() > 0) {
                    // This is the percent of the track played. Position 30 of 120 seconds gives 25.
                    // The duration check prevents division by zero.
                    return (100f / (float) mp.getDurationSeconds()) * (float) mp.getPositionSeconds();
                }
                return 0;
            }
            case MUSIC_VOLUME: {
                VolumeBroker volumeBroker = (VolumeBroker) ctx.getBroker(BrokerType.VOLUME);
                if (volumeBroker != null) {
                    // Reads the level of the media stream's main stream type from the volume
                    // broker; without a broker the level is 0.
                    return (float) volumeBroker.getVolume(VolumeStream.MEDIA.getMainStreamType());
                }
                return 0;
            }
        }
        return defValue;
    }

    @SuppressWarnings({"ConstantConditions", "RedundantIfStatement"})
    public int getSplitCount(int defValue) {
        switch (this) {
            case H12:
                return 12;
            case H24:
                return 24;
            case SECS:
            case MINS:
                return 60;
            case MINS_5:
                return 12;
            case BATTERY:
                return 100;
            case MUSIC:
                return 100;
            case MUSIC_VOLUME:
                return 100;
            default:
                return defValue;
        }
    }

    private int replaceIfZero(int value, int replacement) {
        return value == 0 ? replacement : value;
    }

    /**
     * CUSTOM maps to no flag and yields 0.
     */
    private long getUsedFlag() {
        if (this == MINS || this == MINS_5) return ContentFlags.FLAG_TICK_MINUTE;
        if (this == H12 || this == H24) return ContentFlags.FLAG_TICK_HOUR;
        if (this == SECS) return ContentFlags.FLAG_TICK_SECOND;
        if (this == MUSIC) return ContentFlags.FLAG_MUSIC_PROGRESS;
        if (this == MUSIC_VOLUME) return ContentFlags.FLAG_VOLUME;
        if (this == BATTERY) return ContentFlags.FLAG_BATTERY;
        return 0L;
    }

    public void getUsedFlags(ContentFlags flags) {
        flags.addFlags(getUsedFlag());
    }

    public boolean needsUpdate(ContentFlags flags) {
        // A flag set carrying the top bit, Long.MIN_VALUE, forces an update for every source;
        // otherwise only a change to this source's own flag does.
        return flags.hasFlags(Long.MIN_VALUE) || flags.hasFlags(getUsedFlag());
    }

    public boolean isCustom() {
        return this == CUSTOM;

    }

    @Override
    public String label(Context context) {
        return EnumOptions.getLocalizedLabel(context, this);
    }
}
