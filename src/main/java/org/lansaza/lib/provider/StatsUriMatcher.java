/*
 * Maps the stats authority's URIs to integer codes: the bare battery path, battery with a numeric
 * id, last-before with a numeric time, and previous state. Any other URI returns NO_MATCH.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.content.UriMatcher;

import androidx.annotation.NonNull;

public class StatsUriMatcher extends UriMatcher {

    protected static final int CODE_BATTERY = 10;
    protected static final int CODE_BATTERY_ID = 11;
    protected static final int CODE_LAST_BEFORE = 12;
    protected static final int CODE_PREV_STATE = 13;

    protected StatsUriMatcher(@NonNull Context context) {
        super(UriMatcher.NO_MATCH);

        String authority = StatsContract.getAuthority(context);

        addURI(authority, StatsContract.BATTERY_PATH, CODE_BATTERY);
        // "#" matches only a segment made of digits.
        addURI(authority, StatsContract.BATTERY_PATH + "/#", CODE_BATTERY_ID);
        addURI(authority, StatsContract.LAST_BEFORE_PATH + "/#", CODE_LAST_BEFORE);
        addURI(authority, StatsContract.PREV_STATE_PATH, CODE_PREV_STATE);

    }

}
