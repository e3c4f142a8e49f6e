/*
 * Builds content URIs under an authority made of the app's package name plus ".stats", with paths
 * for battery records, the previous battery state and the last battery record before a time. Each
 * URI method starts from the same content-scheme builder and appends path segments, so all of them
 * share one authority per app package.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class StatsProvider {

    private static final String MIME_PREFIX = "vnd.android.cursor.item/vnd.kustom.stats.";

    private static final String AUTHORITY_SUFFIX = "stats";

    public static final String BATTERY = "battery";

    public static final String BATTERY_PREV_STATE = "battery_prev_state";

    public static final String BATTERY_LAST_BEFORE = "battery_last_before";

    static Uri.Builder newBuilder(Context context) {
        return createBuilder(context);
    }

    /**
     * For a package named "a.b" this gives "a.b.stats", so each app package gets its own
     * authority.
     */
    public static String getAuthority(@NonNull Context context) {
        return String.format("%s.%s", context.getPackageName(), AUTHORITY_SUFFIX);
    }

    private static Uri.Builder createBuilder(@NonNull Context context) {
        return new Uri.Builder().scheme("content").authority(getAuthority(context));
    }

    interface StatsColumns {
        String ID = "_id";

        String STATUS = "battery_status";

        String PLUGGED = "battery_plugged";

        String LEVEL = "battery_level";

        String TEMP = "battery_temp";

        String VOLT = "battery_volt";
    }

    public static final class BatteryColumns implements StatsColumns, BaseColumns {

        public final static String MIME_TYPE_BATTERY = MIME_PREFIX + BATTERY;

        /**
         * With time 1500 the path becomes battery_last_before/1500, with the time written as a
         * decimal long.
         */
        public static Uri getLastBeforeUri(@NonNull Context context, long time) {
            return newBuilder(context)
                    .appendPath(BATTERY_LAST_BEFORE)
                    .appendPath(Long.toString(time))
                    .build();
        }

        public static Uri getPrevStateUri(@NonNull Context context) {
            return newBuilder(context)
                    .appendEncodedPath(BATTERY_PREV_STATE)
                    .build();
        }

        /**
         * With a null start the URI ends at the battery segment; otherwise the start's epoch
         * milliseconds follow as one more path segment.
         */
        public static Uri getBatteryUri(@NonNull Context context, @Nullable DateTime from) {
            Uri.Builder builder = newBuilder(context)
                    .appendPath(BATTERY);
            if (from != null) {
                builder.appendPath(Long.toString(from.withZone(DateTimeZone.UTC).getMillis()));
            }
            return builder.build();
        }

    }
}
