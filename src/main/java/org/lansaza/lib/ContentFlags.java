/*
 * Holds a 64-bit set of content-update flags, each flag a single bit, with ready-made shared
 * constants. Callers combine flags with addFlags, addAll and removeFlags, query them with
 * hasFlags, intersects and the needs methods, and store them as JSON through the app's Gson. Bit
 * 63 (FLAG_ALL) works as a wildcard: once it is set, hasFlags answers true for any query.
 * markTimeChanges derives tick flags by comparing the current time with the last update time,
 * writing them into the instance it is called on.
 */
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
 * The ContentFlags class defines a set of flags telling which content needs to be updated.
 * <p/>
 * It is simple bitmasking with some extra methods.
 */
public class ContentFlags {

    private static final String TAG = AppLogger.tagFor(ContentFlags.class);

    /**
     * Long.MIN_VALUE has only bit 63 set. hasFlags tests for that bit first and returns true for
     * any argument when it is present, so ALL.hasFlags(FLAG_WEATHER) is true even though bit 7 is
     * clear.
     */
    public static final long FLAG_ALL = Long.MIN_VALUE;
    /**
     * Every ready-made ContentFlags constant in this class is built with mutable false, so add,
     * remove and clear calls on one of them throw IllegalStateException; build a new
     * ContentFlags(long) to get a changeable set.
     */
    public static final ContentFlags ALL = new ContentFlags(FLAG_ALL, false);

    public static final long FLAG_OFFSET = 1L << 1;
    public static final ContentFlags OFFSET = new ContentFlags(FLAG_OFFSET, false);
    public static final long FLAG_TICK_SECOND = 1L << 3;
    public static final ContentFlags TICK_SECOND = new ContentFlags(FLAG_TICK_SECOND, false);
    public static final long FLAG_TICK_MINUTE = 1L << 4;
    public static final ContentFlags TICK_MINUTE = new ContentFlags(FLAG_TICK_MINUTE, false);
    public static final long FLAG_TICK_HOUR = 1L << 5;
    public static final ContentFlags TICK_HOUR = new ContentFlags(FLAG_TICK_HOUR, false);

    public static final long FLAG_LOCATION = 1L << 6;
    public static final ContentFlags LOCATION = new ContentFlags(FLAG_LOCATION, false);
    public static final long FLAG_WEATHER = 1L << 7;
    public static final ContentFlags WEATHER = new ContentFlags(FLAG_WEATHER, false);
    public static final long FLAG_BATTERY = 1L << 8;
    public static final ContentFlags BATTERY = new ContentFlags(FLAG_BATTERY, false);
    public static final long FLAG_SIGNAL = 1L << 9;
    public static final ContentFlags SIGNAL = new ContentFlags(FLAG_SIGNAL, false);
    public static final long FLAG_CONNECTION = 1L << 10;

    public static final long FLAG_CONTENT_BITMAP = 1L << 11;
    public static final ContentFlags CONTENT_BITMAP = new ContentFlags(FLAG_CONTENT_BITMAP, false);
    public static final long FLAG_CONTENT_TEXT = 1L << 12;
    public static final ContentFlags CONTENT_TEXT = new ContentFlags(FLAG_CONTENT_TEXT, false);
    public static final long FLAG_GYRO = 1L << 13;
    public static final ContentFlags GYRO = new ContentFlags(FLAG_GYRO, false);
    public static final long FLAG_MUSIC_STATUS = 1L << 14;
    public static final long FLAG_MUSIC_COVER = 1L << 15;
    public static final ContentFlags MUSIC_COVER = new ContentFlags(FLAG_MUSIC_COVER, false);
    public static final long FLAG_MUSIC_PROGRESS = 1L << 16;
    public static final ContentFlags MUSIC_PROGRESS = new ContentFlags(FLAG_MUSIC_PROGRESS, false);
    /**
     * Combines MUSIC_STATUS and MUSIC_PROGRESS (bits 14 and 16) but not MUSIC_COVER, so
     * MUSIC.hasFlags(FLAG_MUSIC_COVER) is false.
     */
    public static final ContentFlags MUSIC = new ContentFlags(FLAG_MUSIC_STATUS | FLAG_MUSIC_PROGRESS,
            false);
    public static final long FLAG_BROADCAST = 1L << 17;
    public static final ContentFlags BROADCAST = new ContentFlags(FLAG_BROADCAST, false);
    public static final long FLAG_SCREEN = 1L << 18;
    /**
     * Carries FLAG_OFFSET alongside FLAG_SCREEN, so SCREEN.hasFlags(FLAG_OFFSET) is true and
     * SCREEN intersects OFFSET.
     */
    public static final ContentFlags SCREEN = new ContentFlags(FLAG_SCREEN | FLAG_OFFSET, false);
    public static final long FLAG_VISIBILITY = 1L << 19;
    public static final ContentFlags VISIBILITY = new ContentFlags(FLAG_VISIBILITY, false);
    public static final long FLAG_GLOBAL = 1L << 20;
    public static final ContentFlags GLOBAL = new ContentFlags(FLAG_GLOBAL, false);
    public static final long FLAG_NOTIFICATIONS = 1L << 21;
    public static final ContentFlags NOTIFICATIONS = new ContentFlags(FLAG_NOTIFICATIONS, false);
    public static final long FLAG_FITNESS = 1L << 22;
    public static final ContentFlags FITNESS = new ContentFlags(FLAG_FITNESS, false);
    public static final long FLAG_SETTINGS = 1L << 23;
    public static final ContentFlags SETTINGS = new ContentFlags(FLAG_SETTINGS, false);
    public static final long FLAG_BIT_24 = 1L << 24;
    public static final ContentFlags BIT_24 = new ContentFlags(FLAG_BIT_24, false);
    public static final long FLAG_SHELL = 1L << 25;
    public static final ContentFlags SHELL = new ContentFlags(FLAG_SHELL, false);
    public static final long FLAG_CALENDAR = 1L << 26;
    public static final ContentFlags CALENDAR = new ContentFlags(FLAG_CALENDAR, false);
    public static final long FLAG_CALENDAR_EVENTS = 1L << 26;
    public static final ContentFlags CALENDAR_EVENTS = new ContentFlags(FLAG_CALENDAR_EVENTS, false);
    public static final long FLAG_VOLUME = 1L << 27;
    public static final ContentFlags VOLUME = new ContentFlags(FLAG_VOLUME, false);
    public static final long FLAG_TIMEZONE = 1L << 28;
    public static final long FLAG_PALETTE = 1L << 29;
    public static final ContentFlags PALETTE = new ContentFlags(FLAG_PALETTE, false);

    public static final long FLAG_AIR_QUALITY = 1L << 30;

    public static final long FLAG_BIT_31 = 1L << 31;
    public static final ContentFlags BIT_31 = new ContentFlags(FLAG_BIT_31, false);

    public static final long FLAG_BIT_32 = 1L << 32;
    public static final ContentFlags BIT_32 = new ContentFlags(FLAG_BIT_32, false);

    public static final long FLAG_VISUALIZER = 1L << 33;
    public static final ContentFlags VISUALIZER = new ContentFlags(FLAG_VISUALIZER, false);

    public static final long FLAG_COMPLICATIONS = 1L << 34;
    public static final ContentFlags COMPLICATIONS = new ContentFlags(FLAG_COMPLICATIONS, false);

    public static final ContentFlags NONE = new ContentFlags(0L, false);

    /**
     * The only serialized field; toJson writes it under the key flags and fromJson reads it back.
     */
    @SerializedName("flags")
    private long flags;
    /**
     * Marked transient, so Gson neither writes nor reads it. equals and hashCode ignore it, so a
     * mutable set and an immutable set with the same bits are equal.
     */
    private final transient boolean mutable;

    /**
     * Parses Json into a new ContentFlags object
     */
    @NonNull
    public static ContentFlags fromJson(@Nullable String json) {
        // Null or empty input, JSON that fails to parse (the exception is swallowed) and JSON that
        // Gson maps to null, such as the literal null, all end in a new empty mutable instance, so
        // the caller never gets null.
        if (!StringUtils.isEmpty(json)) {
            try {
                ContentFlags flags = AppEnvironment.getGson().fromJson(json, ContentFlags
                        .class);
                if (flags != null) {
                    return flags;
                }
            } catch (Exception ignored) {
            }
        }
        return new ContentFlags();
    }

    public ContentFlags() {
        this.flags = 0;
        this.mutable = true;
    }

    public ContentFlags(long flags) {
        this.flags = flags;
        this.mutable = true;
    }

    private ContentFlags(long flags, boolean mutable) {
        this.flags = flags;
        this.mutable = mutable;
    }

    /**
     * ORs newFlags into the set and returns this for chaining; bits that are already set change
     * nothing. Throws IllegalStateException on an immutable instance, such as a shared constant or
     * the result of copy().
     */
    public ContentFlags addFlags(long newFlags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }
        flags = flags | newFlags;
        return this;
    }

    /**
     * Reads other's bits directly, so other may be immutable; only this instance must be mutable.
     * A null other throws NullPointerException.
     */
    public ContentFlags addAll(ContentFlags other) {
        addFlags(other.flags);
        return this;
    }

    /**
     * Adds the tick flags implied by moving from lastUpdate to dt. A change in day of year or in the zone
     * marks everything with FLAG_ALL; otherwise minute and hour ticks are checked separately.
     */
    public void markTimeChanges(Context context, ContentFlags request, DateTime dt,
                                @Nullable DateTime lastUpdate) {
        // A missing lastUpdate becomes the epoch, so on a first call the second comparison below
        // differs for any present-day dt, and the remaining checks run against that epoch time.
        if (lastUpdate == null) {
            lastUpdate = new DateTime(0); // Never set, we set it to epoch
        }

        // Compares getMillis() in blocks of 1000. For example, 1999 and 2000 fall in different blocks (1
        // and 2), so they count as a change, while 1000 and 1999 do not.
        if ((dt.getMillis() / 1000) != (lastUpdate.getMillis() / 1000)) {
            // Tick flags go into this instance, which must be mutable; request is only read, to
            // decide on music progress.
            addFlags(FLAG_TICK_SECOND);

            // Music progress only if the request was looking for it and music is playing
            if (request.hasFlags(FLAG_MUSIC_PROGRESS)) {
                // The music broker is looked up only when the request asks for
                // FLAG_MUSIC_PROGRESS. Progress is added only while the broker reports that it is
                // playing.
                MusicBroker musicBroker = (MusicBroker)
                        BrokerManager.getInstance(context).getService(BrokerType.MUSIC);
                if (musicBroker.isPlaying()) {
                    addFlags(FLAG_MUSIC_PROGRESS);
                }
            }

            // A new day of year or a different zone ID adds FLAG_ALL. That bit makes every
            // hasFlags check true, so it also covers the minute and hour ticks skipped in this
            // branch.
            if (dt.getDayOfYear() != lastUpdate.getDayOfYear()) {
                addFlags(FLAG_ALL);
            } else if (!dt.getZone().getID().equals(lastUpdate.getZone().getID())) {
                addFlags(FLAG_ALL);
            } else {
                // Example: lastUpdate 10:59:58 and dt 11:00:03, same day and zone. The seconds
                // differ, the minute goes from 59 to 0 and the hour goes from 10 to 11, so
                // TICK_MINUTE and TICK_HOUR are both added besides TICK_SECOND.
                if (dt.getMinuteOfHour() != lastUpdate.getMinuteOfHour()) {
                    addFlags(FLAG_TICK_MINUTE);
                }
                if (dt.getHourOfDay() != lastUpdate.getHourOfDay()) {
                    addFlags(FLAG_TICK_HOUR);
                }
            }
        }
    }

    public void clearFlags() {
        if (!mutable) {
            throw new IllegalStateException("Cannot clear flags of an immutable instance");
        }
        flags = 0;
    }

    /**
     * True when every bit of otherFlags is present, or when this set holds FLAG_ALL. A zero
     * argument or an empty set gives false unless FLAG_ALL is set. Example: flags 272 (TICK_MINUTE
     * 16 | BATTERY 256) and otherFlags 48 (TICK_MINUTE | TICK_HOUR) give 272 & 48 = 16, which is
     * not 48, so the result is false.
     */
    public boolean hasFlags(long otherFlags) {
        if ((flags & FLAG_ALL) == FLAG_ALL) {
            return true;
        }
        return flags != 0 && otherFlags != 0 && ((flags & otherFlags) ==
                otherFlags);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContentFlags && flags == ((ContentFlags) o).flags;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits onto the lower 32, the same mixing Long.hashCode uses, so it
        // agrees with equals, which also looks only at flags.
        return (int) (flags ^ (flags >>> 32));
    }

    /**
     * True when the two sets share any bit; for example 272 and 48 share 16, where hasFlags would
     * need all of them. FLAG_ALL on this set matches even a null request, while FLAG_ALL on the
     * request matches only a non-empty set here.
     */
    public boolean intersects(@Nullable ContentFlags request) {
        if (hasFlags(FLAG_ALL)) {
            return true;
        }

        if (request == null) {
            return false;
        }

        if (!isEmpty() && request.hasFlags(FLAG_ALL)) {
            return true;
        }
        return (flags & request.flags) != 0;
    }

    public long getFlags() {
        return flags;
    }


    public boolean needsAirQuality() {
        return hasFlags(FLAG_AIR_QUALITY);
    }

    /**
     * Weather and air quality both count as needing location, so a set holding only FLAG_WEATHER
     * returns true.
     */
    public boolean needsLocationData() {
        return hasFlags(FLAG_LOCATION) || needsWeather() || needsAirQuality();
    }

    public boolean needsTicks() {
        return hasFlags(FLAG_TICK_SECOND) || hasFlags(FLAG_TICK_MINUTE) || hasFlags(FLAG_TICK_HOUR);
    }

    /**
     * Any one of the listed bits is enough. Tick-second, offset, gyro, weather, location or
     * visualizer bits alone do not count as a refresh.
     */
    public boolean needsContentRefresh() {
        return hasFlags(FLAG_TICK_MINUTE) || hasFlags(FLAG_TICK_HOUR) || hasFlags(FLAG_BATTERY)
                || hasFlags(FLAG_MUSIC_STATUS) || hasFlags(FLAG_CONNECTION) || hasFlags(FLAG_BROADCAST)
                || hasFlags(FLAG_GLOBAL) || hasFlags(FLAG_BIT_24) || hasFlags(FLAG_VOLUME)
                || hasFlags(FLAG_SCREEN) || hasFlags(FLAG_CALENDAR) || hasFlags(FLAG_NOTIFICATIONS);
    }

    public boolean needsWeather() {
        return hasFlags(FLAG_WEATHER);
    }

    public boolean isEmpty() {
        return flags == 0;
    }

    /**
     * Returns {@code true} if flags are empty or only offset, gyro or visualizer flags.
     */
    public boolean isSensorOnly() {
        // Masks out the three sensor bits and checks that nothing is left. Example: OFFSET|GYRO (2
        // | 8192) leaves 0, so the result is true; adding BATTERY (256) leaves 256, so it is
        // false. FLAG_ALL leaves bit 63 and also gives false.
        return isEmpty() || (flags & ~(FLAG_OFFSET | FLAG_GYRO | FLAG_VISUALIZER)) == 0;
    }

    /**
     * Clears other's bits from this set and returns this for chaining; other may be immutable, but
     * this set must be mutable.
     */
    public ContentFlags removeAll(ContentFlags other) {
        removeFlags(other.flags);
        return this;
    }

    public void removeFlags(long removeFlags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }

        // AND-NOT clears only the given bits: flags 272 with 16 removed leaves 256 (BATTERY).
        // Removing FLAG_ALL clears bit 63 alone.
        flags = flags & ~removeFlags;
    }

    @NonNull
    public ContentFlags copy() {
        // The copy is immutable, so add, remove and clear calls on it throw; new
        // ContentFlags(getFlags()) gives a changeable copy.
        return new ContentFlags(flags, false);
    }

    public String toJson() {
        return AppEnvironment.getGson().toJson(this);
    }

    @Override
    @NonNull
    public String toString() {
        // An empty set prints a single space and FLAG_ALL prints "ALL " with its trailing space;
        // only the named list is trimmed. Names follow the order of the checks below, not bit
        // order. Bits without a name here, such as BIT_24, BIT_31 and BIT_32, print nothing, so a
        // set holding only those gives an empty string.
        if (flags == 0) {
            return " ";
        } else if (hasFlags(FLAG_ALL)) {
            return "ALL ";
        } else {
            StringBuilder sb = new StringBuilder();
            if (hasFlags(FLAG_OFFSET)) { sb.append("OFFSET "); }
            if (hasFlags(FLAG_GYRO)) { sb.append("GYRO "); }
            if (hasFlags(FLAG_TICK_SECOND)) { sb.append("TICK_SECOND "); }
            if (hasFlags(FLAG_TICK_MINUTE)) { sb.append("TICK_MINUTE "); }
            if (hasFlags(FLAG_TICK_HOUR)) { sb.append("TICK_HOUR "); }
            if (hasFlags(FLAG_BATTERY)) { sb.append("BATTERY "); }
            if (hasFlags(FLAG_LOCATION)) { sb.append("LOCATION "); }
            if (hasFlags(FLAG_WEATHER)) { sb.append("WEATHER "); }
            if (hasFlags(FLAG_SIGNAL)) { sb.append("SIGNAL "); }
            if (hasFlags(FLAG_CONNECTION)) { sb.append("CONNECTION "); }
            if (hasFlags(FLAG_CONTENT_BITMAP)) { sb.append("CONTENT_BITMAP "); }
            if (hasFlags(FLAG_CONTENT_TEXT)) { sb.append("CONTENT_TEXT "); }
            if (hasFlags(FLAG_MUSIC_STATUS)) { sb.append("MUSIC_STATUS "); }
            if (hasFlags(FLAG_MUSIC_COVER)) { sb.append("MUSIC_COVER "); }
            if (hasFlags(FLAG_MUSIC_PROGRESS)) { sb.append("MUSIC_PROGRESS "); }
            if (hasFlags(FLAG_BROADCAST)) { sb.append("BROADCAST "); }
            if (hasFlags(FLAG_SCREEN)) { sb.append("SCREEN "); }
            if (hasFlags(FLAG_VISIBILITY)) { sb.append("VISIBILITY "); }
            if (hasFlags(FLAG_GLOBAL)) { sb.append("GLOBAL "); }
            if (hasFlags(FLAG_NOTIFICATIONS)) { sb.append("NOTIFICATIONS "); }
            if (hasFlags(FLAG_FITNESS)) { sb.append("FITNESS "); }
            if (hasFlags(FLAG_SETTINGS)) { sb.append("SETTINGS "); }
            if (hasFlags(FLAG_SHELL)) { sb.append("SHELL "); }
            if (hasFlags(FLAG_CALENDAR)) { sb.append("CALENDAR "); }
            if (hasFlags(FLAG_VOLUME)) { sb.append("VOLUME "); }
            if (hasFlags(FLAG_TIMEZONE)) { sb.append("TIMEZONE "); }
            if (hasFlags(FLAG_PALETTE)) { sb.append("PALETTE "); }
            if (hasFlags(FLAG_AIR_QUALITY)) { sb.append("AIR_QUALITY "); }
            if (hasFlags(FLAG_VISUALIZER)) { sb.append("VISUALIZER "); }
            if (hasFlags(FLAG_COMPLICATIONS)) { sb.append("COMPLICATIONS "); }
            return sb.toString().trim();
        }
    }
}
