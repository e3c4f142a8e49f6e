/*
 * Holds a 64-bit mask of update kinds, with named constants, set operations, Gson conversion of
 * the single flags field, and a helper that derives tick flags from two dates. The public
 * constants are immutable, so add, remove and clear throw on them; callers OR constant values into
 * a fresh mutable instance instead. The sign bit, Long.MIN_VALUE, used by ALL, acts as a wildcard
 * in intersects and toString. Equality and hashing look only at the mask.
 */
package org.lansaza.lib;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import k.a.a.b.g_2;
import k.c.a.b_2;

import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.MusicBroker;

public class KUpdateFlags {

    private static final String TAG = KLog.makeLogTag(KUpdateFlags.class);

    /**
     * ALL sets only the sign bit, not every bit, which is why code tests for Long.MIN_VALUE
     * explicitly.
     */
    public static final KUpdateFlags ALL = new KUpdateFlags(Long.MIN_VALUE, false);
    public static final KUpdateFlags TICK_HOUR = new KUpdateFlags(32L, false);
    public static final KUpdateFlags GYRO = new KUpdateFlags(8192L, false);
    public static final KUpdateFlags BATTERY = new KUpdateFlags(256L, false);
    public static final KUpdateFlags FITNESS = new KUpdateFlags(4194304L, false);
    public static final KUpdateFlags LOCATION = new KUpdateFlags(64L, false);
    public static final KUpdateFlags MUSIC_COVER = new KUpdateFlags(32768L, false);
    public static final KUpdateFlags CONTENT_BITMAP = new KUpdateFlags(2048L, false);
    public static final KUpdateFlags CONTENT_TEXT = new KUpdateFlags(4096L, false);
    /**
     * 81920 is 65536 + 16384, so MUSIC_STATE includes MUSIC_PROGRESS and the bit toString labels
     * MUSIC_STATUS.
     */
    public static final KUpdateFlags MUSIC_STATE = new KUpdateFlags(81920L, false);
    public static final KUpdateFlags MUSIC_PROGRESS = new KUpdateFlags(65536L, false);
    public static final KUpdateFlags SIGNAL = new KUpdateFlags(512L, false);
    public static final KUpdateFlags BROADCAST = new KUpdateFlags(131072L, false);
    public static final KUpdateFlags OFFSET = new KUpdateFlags(2L, false);
    public static final KUpdateFlags TICK_SECOND = new KUpdateFlags(8L, false);
    /**
     * 262146 is 262144 (SCREEN in toString) plus 2 (OFFSET).
     */
    public static final KUpdateFlags SCREEN_OFFSET = new KUpdateFlags(262146L, false);
    public static final KUpdateFlags NOTIFICATIONS = new KUpdateFlags(2097152L, false);
    public static final KUpdateFlags SETTINGS = new KUpdateFlags(8388608L, false);
    public static final KUpdateFlags GLOBAL = new KUpdateFlags(1048576L, false);
    public static final KUpdateFlags CONTENT = new KUpdateFlags(16777216L, false);
    public static final KUpdateFlags SHELL = new KUpdateFlags(33554432L, false);
    public static final KUpdateFlags CALENDAR = new KUpdateFlags(67108864L, false);
    /**
     * Shares 67108864 with CALENDAR, so the two constants are equal under equals().
     */
    public static final KUpdateFlags CALENDAR_EVENTS = new KUpdateFlags(67108864L, false);
    public static final KUpdateFlags VISIBILITY = new KUpdateFlags(524288L, false);
    public static final KUpdateFlags VOLUME = new KUpdateFlags(134217728L, false);
    public static final KUpdateFlags PALETTE = new KUpdateFlags(536870912L, false);
    public static final KUpdateFlags AIR_QUALITY = new KUpdateFlags(1073741824L, false);

    public static final KUpdateFlags NONE = new KUpdateFlags(0L, false);

    @SerializedName("flags")
    private long flags = 0;
    private final transient boolean mutable;

    @Deprecated
    public KUpdateFlags(long initialFlags) {
        this.flags = initialFlags;
        this.mutable = true;
    }

    public KUpdateFlags() {
        this.mutable = true;
    }

    private KUpdateFlags(long initialFlags, boolean isMutable) {
        this.flags = initialFlags;
        this.mutable = isMutable;
    }

    public static KUpdateFlags parse(String flagsJson) {
        // The JSON is parsed only when g_2.a(flagsJson) is false. Malformed input, a null result
        // or the other branch all give a new empty mutable instance, never null.
        if (!g_2.a(flagsJson)) {
            try {
                KUpdateFlags flags = KEnv.getGson().fromJson(flagsJson, KUpdateFlags.class);
                if (flags != null) {
                    return flags;
                }
            } catch (Exception e) {
                KLog.debug(TAG, "Unable to parse flags: " + flagsJson);
            }
        }
        return new KUpdateFlags();
    }

    public KUpdateFlags add(long flags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }
        // An OR merge: adding 8 to a mask of 256 gives 264, and adding bits already present
        // changes nothing.
        this.flags = this.flags | flags;
        return this;
    }

    public KUpdateFlags addAll(KUpdateFlags other) {
        // A null argument throws NullPointerException, and an immutable receiver throws
        // IllegalStateException.
        add(other.flags);
        return this;
    }

    public void remove(long flags) {
        if (!mutable) {
            throw new IllegalStateException("Cannot add flags to an immutable instance");
        }
        // Clears the given bits: removing 8 from 264 leaves 256.
        this.flags = this.flags & ~(flags);
    }

    public KUpdateFlags removeAll(KUpdateFlags other) {
        remove(other.flags);
        return this;
    }

    public boolean hasFlags(long poll) {
        // True only when every polled bit is set, and false for an empty mask or a zero poll. A
        // mask of 264 has 8 but not 24 (8|16).
        return flags != 0L && poll != 0L && (flags & poll) == poll;
    }

    public boolean intersects(KUpdateFlags updateFlags) {
        // The sign bit on either side makes the masks intersect, except that an empty mask never
        // matches another mask's ALL. A null argument matches only when this mask has ALL.
        if (hasFlags(Long.MIN_VALUE)) {
            return true;
        } else if (updateFlags == null) {
            return false;
        } else if (!isEmpty() && updateFlags.hasFlags(Long.MIN_VALUE)) {
            return true;
        }
        return (flags & updateFlags.flags) != 0L;
    }

    public boolean requiresLocation() {
        // Weather (128) and air quality (1073741824) both count as needing location.
        return hasFlags(64L) || requiresWeather() || requiresAirQuality();
    }

    public boolean requiresTick() {
        // Bits 8, 16 and 32 are the second, minute and hour ticks as toString names them.
        return hasFlags(8L) || hasFlags(16L) || hasFlags(32L);
    }

    public boolean requiresWeather() {
        return hasFlags(128L);
    }

    public boolean requiresAirQuality() {
        return hasFlags(1073741824L);
    }

    public void clear() {
        if (!mutable) {
            throw new IllegalStateException("Cannot clear flags of an immutable instance");
        }
        this.flags = 0L;
    }

    public boolean isEmpty() {
        return flags == 0L;
    }

    /**
     * An empty mask also counts as sensor-only, since the masking leaves 0.
     */
    public boolean isSensorOnly() {
        // Only offset and gyro flags set
        return (flags & ~(2L | 8192L)) == 0L;
    }

    @Deprecated
    public long getValue() {
        return flags;
    }

    public String toJson() {
        return KEnv.getGson().toJson(this);
    }

    public void applyTimeChanges(Context context, KUpdateFlags reqFlags, b_2 cDate, b_2 lastDate) {
        // A null lastDate becomes new b_2(0) and is compared like any other date.
        if (lastDate == null) {
            lastDate = new b_2(0);
        }
        // The rb() values are compared after integer division by 1000, so 12001 and 12999 both
        // give 12 and add nothing.
        long currentSeconds = cDate.rb() / 1000;
        long lastSeconds = lastDate.rb() / 1000;
        // Every later check runs only when this value differs, so two calls within the same second
        // add no flags.
        if (currentSeconds != lastSeconds) {
            add(KUpdateFlags.TICK_SECOND.getValue());
            // MUSIC_PROGRESS is added only when reqFlags asks for it and the music broker reports
            // playing. The broker is cast to MusicBroker, so any other type there would throw
            // ClassCastException.
            if (reqFlags.hasFlags(KUpdateFlags.MUSIC_PROGRESS.getValue()) &&
                    ((MusicBroker) KBrokerManager.getInstance(context).getBroker(BrokerType.MUSIC)).isPlaying()) {
                // Progress refreshed only while playing
                add(KUpdateFlags.MUSIC_PROGRESS.getValue());
            }

            // f() is compared first, then b().d(); a change in either adds ALL and skips the finer
            // checks. Otherwise h() and g() are compared independently, adding 16 and TICK_HOUR
            // respectively.
            if (cDate.f() != lastDate.f()) {
                KLog.debug(TAG, "Day Changed");
                add(KUpdateFlags.ALL.getValue());
            } else if (!cDate.b().d().equals(lastDate.b().d())) {
                KLog.debug(TAG, "Timezone Changed");
                add(KUpdateFlags.ALL.getValue());
            } else {
                if (cDate.h() != lastDate.h()) {
                    add(16L);
                }
                if (cDate.g() != lastDate.g()) {
                    add(KUpdateFlags.TICK_HOUR.getValue());
                }
            }
        }
    }

    @Override
    public String toString() {
        // An empty mask prints a single space, and any mask with the sign bit prints only ALL,
        // even when other bits are set.
        if (flags == 0L) {
            return " ";
        } else if (hasFlags(Long.MIN_VALUE)) {
            return "ALL ";
        }
        // Bits are named in a fixed order, each followed by a space that the final trim removes,
        // so 264 prints TICK_SECOND BATTERY. Unnamed bits such as 1 and 4 are not printed.
        StringBuilder sb = new StringBuilder();
        if (hasFlags(2L)) {
            sb.append("OFFSET ");
        }
        if (hasFlags(8192L)) {
            sb.append("GYRO ");
        }
        if (hasFlags(8L)) {
            sb.append("TICK_SECOND ");
        }
        if (hasFlags(16L)) {
            sb.append("TICK_MINUTE ");
        }
        if (hasFlags(32L)) {
            sb.append("TICK_HOUR ");
        }
        if (hasFlags(256L)) {
            sb.append("BATTERY ");
        }
        if (hasFlags(64L)) {
            sb.append("LOCATION ");
        }
        if (hasFlags(128L)) {
            sb.append("WEATHER ");
        }
        if (hasFlags(512L)) {
            sb.append("SIGNAL ");
        }
        if (hasFlags(1024L)) {
            sb.append("CONNECTION ");
        }
        if (hasFlags(2048L)) {
            sb.append("CONTENT_BITMAP ");
        }
        if (hasFlags(4096L)) {
            sb.append("CONTENT_TEXT ");
        }
        if (hasFlags(16384L)) {
            sb.append("MUSIC_STATUS ");
        }
        if (hasFlags(32768L)) {
            sb.append("MUSIC_COVER ");
        }
        if (hasFlags(65536L)) {
            sb.append("MUSIC_PROGRESS ");
        }
        if (hasFlags(131072L)) {
            sb.append("BROADCAST ");
        }
        if (hasFlags(262144L)) {
            sb.append("SCREEN ");
        }
        if (hasFlags(524288L)) {
            sb.append("VISIBILITY ");
        }
        if (hasFlags(1048576L)) {
            sb.append("GLOBAL ");
        }
        if (hasFlags(2097152L)) {
            sb.append("NOTIFICATIONS ");
        }
        if (hasFlags(4194304L)) {
            sb.append("FITNESS ");
        }
        if (hasFlags(8388608L)) {
            sb.append("SETTINGS ");
        }
        if (hasFlags(33554432L)) {
            sb.append("SHELL ");
        }
        if (hasFlags(67108864L)) {
            sb.append("CALENDAR ");
        }
        if (hasFlags(134217728L)) {
            sb.append("VOLUME ");
        }
        if (hasFlags(268435456L)) {
            sb.append("TIMEZONE ");
        }
        if (hasFlags(536870912L)) {
            sb.append("PALETTE ");
        }
        if (hasFlags(1073741824L)) {
            sb.append("AIR_QUALITY ");
        }

        return sb.toString().trim();
    }

    @Override
    public boolean equals(Object obj) {
        // Mutability is ignored, so a mutable instance equals the constant with the same mask.
        return obj instanceof KUpdateFlags && this.flags == ((KUpdateFlags) obj).flags;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same result Long.hashCode gives.
        return (int) (flags ^ (flags >>> 32));
    }
}
