/*
 * Builds the content URIs and names shared by the stats provider, its URI matcher and the readers.
 * Every URI uses the content scheme and an authority made of the app's package name plus ".stats".
 * BatteryContract appends a path for the battery table, the previous-state query or the
 * last-before query. BatteryColumns names the table's columns.
 */
package org.lansaza.lib.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Contract class for stats based data such as battery status
 */
public class StatsContract {

    private static final String MIME_PREFIX = "vnd.android.cursor.item/vnd.kustom.stats.";
    private static final String AUTHORITY_SUFFIX = "stats";

    public static final String BATTERY_PATH = "battery";
    public static final String PREV_STATE_PATH = "battery_prev_state";
    public static final String LAST_BEFORE_PATH = "battery_last_before";

    static Uri.Builder getBaseUriBuilder(Context context) {
        return createBaseUriBuilder(context);
    }

    public static String getAuthority(@NonNull Context context) {
        // For example, package "a.b" gives the authority "a.b.stats".
        return String.format("%s.%s", context.getPackageName(), AUTHORITY_SUFFIX);
    }

    private static Uri.Builder createBaseUriBuilder(@NonNull Context context) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority(context));
    }

    public static final class BatteryContract implements BatteryColumns, BaseColumns {
        public static final String CONTENT_ITEM_TYPE = MIME_PREFIX + BATTERY_PATH;

        public static Uri buildLastBeforeUri(@NonNull Context context, long time) {
            return getBaseUriBuilder(context).appendPath(LAST_BEFORE_PATH).appendPath(Long.toString(time)).build();
        }

        public static Uri buildPrevStateUri(@NonNull Context context) {
            return getBaseUriBuilder(context).appendEncodedPath(PREV_STATE_PATH).build();
        }

        public static Uri buildBatteryUri(@NonNull Context context, @Nullable DateTime time) {
            Uri.Builder uriBuilder = getBaseUriBuilder(context).appendPath(BATTERY_PATH);
            if (time != null) {
                uriBuilder.appendPath(Long.toString(time.withZone(DateTimeZone.UTC).getMillis()));
            }
            return uriBuilder.build();
        }

    }

    /**
     * These names must match the columns created in StatsDatabaseHelper.onCreate.
     */
    interface BatteryColumns {
        String COLUMN_ID = "_id";
        String COLUMN_STATUS = "battery_status";
        String COLUMN_PLUGGED = "battery_plugged";
        String COLUMN_LEVEL = "battery_level";
        String COLUMN_TEMP = "battery_temp";
        String COLUMN_VOLT = "battery_volt";
    }
}
