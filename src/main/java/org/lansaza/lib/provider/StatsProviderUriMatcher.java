/*
 * Maps provider URIs under the StatsContract authority to the integer codes 10 to 13. Unmatched
 * URIs give NO_MATCH, and each # entry matches a numeric last path segment.
 */
package org.lansaza.lib.provider;

import android.content.Context;
import android.content.UriMatcher;

public class StatsProviderUriMatcher extends UriMatcher {
    protected StatsProviderUriMatcher( Context context ) {
        super( NO_MATCH );
        final String auth = StatsContract.getAuthority(context);
        addURI(auth, "battery", 10);
        addURI(auth, "battery/#", 11);
        addURI(auth, "battery_prev_state", 12);
        addURI(auth, "battery_last_before/#", 13);
    }

}
