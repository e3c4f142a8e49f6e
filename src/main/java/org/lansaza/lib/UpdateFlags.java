package org.lansaza.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.lansaza.lib.brokers.BrokerManager;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;

/**
 * A bit set of reasons to update, stored in one long. ALL_BIT works as a wildcard that satisfies
 * every hasFlag query. The static instances are immutable, and mutating them throws
 * IllegalStateException.
 */
public class UpdateFlags {

    public static final long SHELL_BIT = 0x02000000;
    public static final long CALENDAR_BIT = 0x04000000;
    /**
     * Same bit as CALENDAR_BIT, so the two names cannot be told apart.
     */
    public static final long CALENDAR_BIT_ALIAS = CALENDAR_BIT;
    public static final long VOLUME_BIT = 0x08000000;
    public static final long TIMEZONE_BIT = 0x10000000;
    public static final long PALETTE_BIT = 0x20000000;
    public static final long AIR_QUALITY_BIT = 0x40000000;
    /**
     * The L suffix is required here. Without it, 0x80000000 is a negative int that widens to
     * 0xFFFFFFFF80000000 and would also set ALL_BIT.
     */
    public static final long BIT_31 = 0x80000000L;
    public static final long BIT_32 = 0x100000000L;
    public static final long VISUALIZER_BIT = 0x200000000L;
    public static final long COMPLICATIONS_BIT = 0x400000000L;
    /**
     * This is the sign bit, so a set with ALL_BIT compares below zero as a long.
     */
    public static final long ALL_BIT = 0x8000000000000000L;
    public static final long OFFSET_BIT = 0x2;
    public static final long TICK_SECOND_BIT = 0x8;
    public static final long TICK_MINUTE_BIT = 0x10;
    public static final long TICK_HOUR_BIT = 0x20;
    public static final long LOCATION_BIT = 0x40;
    public static final long WEATHER_BIT = 0x80;
    public static final long BATTERY_BIT = 0x100;
    public static final long SIGNAL_BIT = 0x200;
    public static final long CONNECTION_BIT = 0x400;
    public static final long CONTENT_BITMAP_BIT = 0x800;
    public static final long CONTENT_TEXT_BIT = 0x1000;
    public static final long GYRO_BIT = 0x2000;
    public static final long MUSIC_STATUS_BIT = 0x4000;
    public static final long MUSIC_COVER_BIT = 0x8000;
    public static final long MUSIC_PROGRESS_BIT = 0x10000;
    public static final long BROADCAST_BIT = 0x20000;
    public static final long SCREEN_BIT = 0x40000;
    public static final long VISIBILITY_BIT = 0x80000;
    public static final long GLOBAL_BIT = 0x100000;
    public static final long NOTIFICATIONS_BIT = 0x200000;
    public static final long FITNESS_BIT = 0x400000;
    public static final long SETTINGS_BIT = 0x800000;
    public static final long BIT_24 = 0x1000000;
    private static final String TAG = Logger.makeLogTag(UpdateFlags.class);

    /**
     * An object with all flags set
     */
    public final static UpdateFlags ALL_FLAGS = new UpdateFlags(ALL_BIT, false);

    /**
     * An object with hour tick set
     */
    public final static UpdateFlags TICK_HOUR_FLAGS = new UpdateFlags(TICK_HOUR_BIT, false);

    /**
     * An object with gyro data set
     */
    public final static UpdateFlags GYRO_FLAGS = new UpdateFlags(GYRO_BIT, false);

    /**
     * An object with battery data set
     */
    public final static UpdateFlags BATTERY_FLAGS = new UpdateFlags(BATTERY_BIT, false);

    /**
     * An object with fitness data set
     */
    public final static UpdateFlags FITNESS_FLAGS = new UpdateFlags(FITNESS_BIT, false);

    /**
     * An object with location data set
     */
    public final static UpdateFlags LOCATION_FLAGS = new UpdateFlags(LOCATION_BIT, false);

    /**
     * An object with music cover set
     */
    public final static UpdateFlags MUSIC_COVER_FLAGS = new UpdateFlags(MUSIC_COVER_BIT, false);

    /**
     * An object with content bitmap set
     */
    public final static UpdateFlags CONTENT_BITMAP_FLAGS = new UpdateFlags(CONTENT_BITMAP_BIT, false);

    /**
     * An object with content text set
     */
    public final static UpdateFlags CONTENT_TEXT_FLAGS = new UpdateFlags(CONTENT_TEXT_BIT, false);

    /**
     * An object with music status and progress set
     */
    public final static UpdateFlags MUSIC_STATUS_PROGRESS_FLAGS = new UpdateFlags(MUSIC_STATUS_BIT | MUSIC_PROGRESS_BIT, false);

    /**
     * An object with music progress set
     */
    public final static UpdateFlags MUSIC_PROGRESS_FLAGS = new UpdateFlags(MUSIC_PROGRESS_BIT, false);

    /**
     * An object with signal set
     */
    public final static UpdateFlags SIGNAL_FLAGS = new UpdateFlags(SIGNAL_BIT, false);

    /**
     * An object with broadcast set
     */
    public final static UpdateFlags BROADCAST_FLAGS = new UpdateFlags(BROADCAST_BIT, false);

    /**
     * An object with offset set
     */
    public final static UpdateFlags OFFSET_FLAGS = new UpdateFlags(OFFSET_BIT, false);

    /**
     * An object with second tick
     */
    public final static UpdateFlags TICK_SECOND_FLAGS = new UpdateFlags(TICK_SECOND_BIT, false);

    /**
     * An object with minute tick
     */
    public final static UpdateFlags TICK_MINUTE_FLAGS = new UpdateFlags(TICK_MINUTE_BIT, false);

    /**
     * An object with screen and offset
     */
    public final static UpdateFlags SCREEN_OFFSET_FLAGS = new UpdateFlags(OFFSET_BIT | SCREEN_BIT, false);

    /**
     * An object with notifications flag set
     */
    public final static UpdateFlags NOTIFICATIONS_FLAGS = new UpdateFlags(NOTIFICATIONS_BIT, false);

    /**
     * An object with settings flag set
     */
    public final static UpdateFlags SETTINGS_FLAGS = new UpdateFlags(SETTINGS_BIT, false);

    /**
     * An object with global flag set
     */
    public final static UpdateFlags GLOBAL_FLAGS = new UpdateFlags(GLOBAL_BIT, false);

    /**
     * An object with bit24 flag set
     */
    public final static UpdateFlags BIT_24_FLAGS = new UpdateFlags(BIT_24, false);

    /**
     * An object with shell flag set
     */
    public final static UpdateFlags SHELL_FLAGS = new UpdateFlags(SHELL_BIT, false);

    /**
     * An object with calendar flag set
     */
    public final static UpdateFlags CALENDAR_FLAGS = new UpdateFlags(CALENDAR_BIT, false);
    /**
     * Equal in value to CALENDAR_FLAGS, because the alias bit is the same.
     */
    public final static UpdateFlags CALENDAR_ALIAS_FLAGS = new UpdateFlags(CALENDAR_BIT_ALIAS, false);

    /**
     * An object with visibility flag set
     */
    public final static UpdateFlags VISIBILITY_FLAGS = new UpdateFlags(VISIBILITY_BIT, false);

    /**
     * An object with volume flag set
     */
    public final static UpdateFlags VOLUME_FLAGS = new UpdateFlags(VOLUME_BIT, false);

    /**
     * An object with palette flag set
     */
    public final static UpdateFlags PALETTE_FLAGS = new UpdateFlags(PALETTE_BIT, false);

    /**
     * An object with BIT_31 set
     */
    public final static UpdateFlags BIT_31_FLAGS = new UpdateFlags(BIT_31, false);

    /**
     * An object with BIT_32 set
     */
    public final static UpdateFlags BIT_32_FLAGS = new UpdateFlags(BIT_32, false);

    /**
     * An object with VISUALIZER_BIT set
     */
    public final static UpdateFlags VISUALIZER_FLAGS = new UpdateFlags(VISUALIZER_BIT, false);

    /**
     * An object with COMPLICATIONS_BIT set
     */
    public final static UpdateFlags COMPLICATIONS_FLAGS = new UpdateFlags(COMPLICATIONS_BIT, false);

    /**
     * An empty flags object
     */
    public final static UpdateFlags NONE_FLAGS = new UpdateFlags(0, false);

    /**
     * An object with weather flag set
     */
    public final static UpdateFlags WEATHER_FLAGS = new UpdateFlags(WEATHER_BIT, false);

    @SerializedName("flags")
    private long flags;

    /**
     * Not serialized, and the immutable constants exist only in memory.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final transient boolean mutable;

    /**
     * Create a new mutable UpdateFlags with empty set of flags
     */
    public UpdateFlags() {
        this.flags = 0;
        this.mutable = true;
    }

    /**
     * Create a new mutable UpdateFlags object with the given flags
     *
     * @param value the flags to set
     */
    public UpdateFlags(long value) {
        this.flags = value;
        this.mutable = true;
    }

    private UpdateFlags(long value, boolean mutable) {
        this.flags = value;
        this.mutable = mutable;
    }

    /**
     * Create an object form a serialized JSON string
     *
     * @param json The serialized JSON string
     * @return An object
     */
    @NonNull
    public static UpdateFlags fromJson(@Nullable String json) {
        // Blank input, a parse failure, or a null result all fall back to an empty mutable
        // instance. This method never returns null.
        if (!StringUtils.isBlank(json)) {
            try {
                UpdateFlags res = ApiUtils.getGson().fromJson(json, UpdateFlags.class);
                if (res != null) {
                    return res;
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        return new UpdateFlags();
    }

    /**
     * Add flags to this UpdateFlags
     *
     * @param flags the flags to add
     * @return this object
     */
    public UpdateFlags addFlags(long flags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }
        this.flags |= flags;
        return this;
    }

    /**
     * Merge an external UpdateFlags to this object
     *
     * @param other the external UpdateFlags
     * @return this object
     */
    public UpdateFlags merge(UpdateFlags other) {
        addFlags(other.flags);
        return this;
    }

    /**
     * Mark time related update flags
     *
     * @param context the Android context
     * @param oldUpdateFlags the previous update flags
     * @param newTime     the new DateTime
     * @param oldTime     the old DateTime
     */
    public void markTimeChanges(Context context, UpdateFlags oldUpdateFlags, DateTime newTime, @Nullable DateTime oldTime) {
        // A null previous time is replaced by the zero instant, so a first call nearly always
        // counts as a change.
        if (oldTime == null) {
            oldTime = new DateTime(0L);
        }

        // Tick update
        if ((newTime.getMillis() / 1000) != (oldTime.getMillis() / 1000)) {
            addFlags(TICK_SECOND_BIT);

            // Keep music progress flagged while music is playing
            if (oldUpdateFlags.hasFlag(MUSIC_PROGRESS_BIT)
                    && ((MusicBroker) BrokerManager.getInstance(context).getBroker(BrokerType.MUSIC)).isPlaying()) {
                addFlags(MUSIC_PROGRESS_BIT);
            }

            if (newTime.getDayOfYear() != oldTime.getDayOfYear()) {
                // The early returns skip the minute and hour bits. ALL_BIT already satisfies any
                // hasFlag query for them.
                addFlags(ALL_BIT);
                return;
            }

            if (!newTime.getZone().getID().equals(oldTime.getZone().getID())) {
                addFlags(ALL_BIT);
                return;
            }

            if (newTime.getMinuteOfDay() != oldTime.getMinuteOfDay()) {
                addFlags(TICK_MINUTE_BIT);
            }

            if (newTime.getHourOfDay() != oldTime.getHourOfDay()) {
                addFlags(TICK_HOUR_BIT);
            }
        }
    }

    /**
     * Remove all Flags
     */
    public void clear() {
        if (!mutable) {
            throw new IllegalStateException("Cannot clear flags of an immutable instance");
        }
        this.flags = 0;
    }

    /**
     * Checks if UpdateFlags has a specific flag
     *
     * @param flags the flags to check for
     * @return true if flags are present, false otherwise
     */
    public boolean hasFlag(long flags) {
        // With ALL_BIT set, every query returns true, even for 0. Otherwise a query of 0 or an
        // empty set returns false, and a multi-bit query needs every bit present. For example,
        // {TICK_SECOND} asked for TICK_SECOND|TICK_MINUTE gives false.
        if ((this.flags & ALL_BIT) == ALL_BIT) {
            return true;
        } else {
            return this.flags != 0 && flags != 0 && (this.flags & flags) == flags;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares bits only, so a mutable and an immutable instance with the same flags are
        // equal. hashCode is derived from the same bits to match.
        return o instanceof UpdateFlags && this.flags == ((UpdateFlags) o).flags;
    }

    @Override
    public int hashCode() {
        return (int) (flags ^ (flags >>> 32));
    }

    /**
     * Check if this UpdateFlags intersects with another
     *
     * @param other The other UpdateFlags
     * @return true if both intersects or false otherwise
     */
    public boolean intersects(@Nullable UpdateFlags other) {
        // A wildcard on this side matches even a null other. A wildcard on the other side matches
        // only if this set is non-empty.
        if (hasFlag(ALL_BIT)) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!isEmpty() && other.hasFlag(ALL_BIT)) {
            return true;
        }
        return (this.flags & other.flags) != 0;
    }

    /**
     * Get flags in UpdateFlags
     *
     * @return the flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * If this UpdateFlags needs to fetch for air quality
     *
     * @return true if it needs air quality or false otherwise
     */
    public boolean needsAirQuality() {
        return hasFlag(AIR_QUALITY_BIT);
    }

    /**
     * If this UpdateFlags needs to fetch location data
     *
     * @return true if it needs location data or false otherwise
     */
    public boolean needsLocationData() {
        // Weather and air quality imply location, so either bit alone makes this return true.
        return hasFlag(LOCATION_BIT) || needsWeather() || needsAirQuality();
    }

    /**
     * If this UpdateFlags needs to tick
     *
     * @return true if it needs to tick or false otherwise
     */
    public boolean needsTick() {
        return hasFlag(TICK_SECOND_BIT) || hasFlag(TICK_MINUTE_BIT) || hasFlag(TICK_HOUR_BIT);
    }

    /**
     * TICK_SECOND_BIT is not in this list, so a set holding only a seconds tick returns false.
     */
    public boolean needsRefresh() {
        return hasFlag(TICK_MINUTE_BIT) || hasFlag(TICK_HOUR_BIT)
                || hasFlag(BATTERY_BIT) || hasFlag(MUSIC_STATUS_BIT) || hasFlag(CONNECTION_BIT)
                || hasFlag(BROADCAST_BIT) || hasFlag(GLOBAL_BIT)
                || hasFlag(BIT_24) || hasFlag(VOLUME_BIT)
                || hasFlag(SCREEN_BIT) || hasFlag(CALENDAR_BIT) || hasFlag(NOTIFICATIONS_BIT);
    }

    /**
     * If this UpdateFlags needs to fetch weather
     *
     * @return true if it needs to fetch weather or false otherwise
     */
    public boolean needsWeather() {
        return hasFlag(WEATHER_BIT);
    }

    public boolean isEmpty() {
        return flags == 0;
    }

    public boolean isLightweight() {
        if (isEmpty()) {
            return true;
        }
        // Lightweight when only offset, gyro or visualizer flags are set
        return (flags & ~(OFFSET_BIT | GYRO_BIT | VISUALIZER_BIT)) == 0;
    }

    @NonNull
    public UpdateFlags removeAll(UpdateFlags flags) {
        // Bits not present are ignored. Immutable receivers throw.
        this.removeFlag(flags.flags);
        return this;
    }

    /**
     * Remove flags from this UpdateFlags
     *
     * @param flags the flags to remove
     */
    public void removeFlag(long flags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }
        this.flags &= ~flags;
    }

    /**
     * Create an immutable copy of this object
     *
     * @return the copy
     */
    @NonNull
    public UpdateFlags copy() {
        // The copy is always immutable, even when taken from a mutable instance.
        return new UpdateFlags(this.flags, false);
    }

    /**
     * Serialize this instance to a JSON string
     *
     * @return the JSON string
     */
    public String toJson() {
        return ApiUtils.getGson().toJson(this);
    }

    @NonNull
    @Override
    public String toString() {
        if (flags == 0) {
            // An empty set prints as a single space, not as an empty string.
            return " ";
        }
        if (hasFlag(ALL_BIT)) {
            return "ALL ";
        }
        // BIT_24, BIT_31 and BIT_32 have no label, so a set holding only those prints as an empty
        // string after trim.
        StringBuilder sb = new StringBuilder();
        if (hasFlag(OFFSET_BIT)) {
            sb.append("OFFSET ");
        }
        if (hasFlag(GYRO_BIT)) {
            sb.append("GYRO ");
        }
        if (hasFlag(TICK_SECOND_BIT)) {
            sb.append("TICK_SECOND ");
        }
        if (hasFlag(TICK_MINUTE_BIT)) {
            sb.append("TICK_MINUTE ");
        }
        if (hasFlag(TICK_HOUR_BIT)) {
            sb.append("TICK_HOUR ");
        }
        if (hasFlag(BATTERY_BIT)) {
            sb.append("BATTERY ");
        }
        if (hasFlag(LOCATION_BIT)) {
            sb.append("LOCATION ");
        }
        if (hasFlag(WEATHER_BIT)) {
            sb.append("WEATHER ");
        }
        if (hasFlag(SIGNAL_BIT)) {
            sb.append("SIGNAL ");
        }
        if (hasFlag(CONNECTION_BIT)) {
            sb.append("CONNECTION ");
        }
        if (hasFlag(CONTENT_BITMAP_BIT)) {
            sb.append("CONTENT_BITMAP ");
        }
        if (hasFlag(CONTENT_TEXT_BIT)) {
            sb.append("CONTENT_TEXT ");
        }
        if (hasFlag(MUSIC_STATUS_BIT)) {
            sb.append("MUSIC_STATUS ");
        }
        if (hasFlag(MUSIC_COVER_BIT)) {
            sb.append("MUSIC_COVER ");
        }
        if (hasFlag(MUSIC_PROGRESS_BIT)) {
            sb.append("MUSIC_PROGRESS ");
        }
        if (hasFlag(BROADCAST_BIT)) {
            sb.append("BROADCAST ");
        }
        if (hasFlag(SCREEN_BIT)) {
            sb.append("SCREEN ");
        }
        if (hasFlag(VISIBILITY_BIT)) {
            sb.append("VISIBILITY ");
        }
        if (hasFlag(GLOBAL_BIT)) {
            sb.append("GLOBAL ");
        }
        if (hasFlag(NOTIFICATIONS_BIT)) {
            sb.append("NOTIFICATIONS ");
        }
        if (hasFlag(FITNESS_BIT)) {
            sb.append("FITNESS ");
        }
        if (hasFlag(SETTINGS_BIT)) {
            sb.append("SETTINGS ");
        }
        if (hasFlag(SHELL_BIT)) {
            sb.append("SHELL ");
        }
        if (hasFlag(CALENDAR_BIT)) {
            sb.append("CALENDAR ");
        }
        if (hasFlag(VOLUME_BIT)) {
            sb.append("VOLUME ");
        }
        if (hasFlag(TIMEZONE_BIT)) {
            sb.append("TIMEZONE ");
        }
        if (hasFlag(PALETTE_BIT)) {
            sb.append("PALETTE ");
        }
        if (hasFlag(AIR_QUALITY_BIT)) {
            sb.append("AIR_QUALITY ");
        }
        if (hasFlag(VISUALIZER_BIT)) {
            sb.append("VISUALIZER ");
        }
        if (hasFlag(COMPLICATIONS_BIT)) {
            sb.append("COMPLICATIONS ");
        }
        return sb.toString().trim();
    }
}
