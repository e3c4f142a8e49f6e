/*
 * Relays a launch. When the environment reports that it is a service and the starting intent
 * carries EXTRA_INTENT_URI, it rebuilds an Intent from that URI string and starts it. Before
 * launching it removes a label extra and all URI permission grant flags, adds
 * FLAG_ACTIVITY_NEW_TASK, and refuses targets that resolve to a non-exported activity of this
 * package. It finishes at the end of onCreate on every path, and again on pause.
 */
package org.lansaza.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

/**
 * Starts the intent passed as uri extra when running as a service, then finishes right away.
 */
public class KProxyActivity extends Activity {
    private static final String TAG = AppLogger.tagFor(KProxyActivity.class);
    public static final String EXTRA_INTENT_URI = "org.lansaza.lib.extra.INTENT_URI";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppEnvironment.getEnvType().isService() && getIntent() != null && getIntent().hasExtra
                (EXTRA_INTENT_URI)) {
            String intentURI = getIntent().getStringExtra(EXTRA_INTENT_URI);
            try {
                Intent mIntent = Intent.parseUri(intentURI, Intent.URI_INTENT_SCHEME);
                mIntent.removeExtra("org.lansaza.intent.label");
                // Clearing the four grant flags means the started activity receives no URI read,
                // write, persistable or prefix access through this intent.
                mIntent.setFlags(mIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (isInternalComponent(mIntent)) {
                    AppLogger.warn(TAG, "Unable to start intent, target is not exported");
                } else {
                    startActivity(mIntent);
                }

            } catch (Exception e) {
                // Covers a malformed URI from parseUri as well as a failure to start the activity;
                // in either case the activity still finishes below.
                AppLogger.warnWithException(TAG, "Unable to start intent", e);
            }
        }
        super.onCreate(savedInstanceState);
        finish();
    }

    private boolean isInternalComponent(Intent intent) {
        ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
        // Returns false when nothing resolves, so the launch is still attempted and any failure is
        // caught in onCreate.
        if (info == null || info.activityInfo == null) {
            return false;
        }
        ActivityInfo activityInfo = info.activityInfo;
        return getPackageName().equals(activityInfo.packageName) && !activityInfo.exported;
    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

}
