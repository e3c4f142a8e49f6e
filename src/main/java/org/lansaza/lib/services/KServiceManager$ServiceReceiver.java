package org.lansaza.lib.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each non-null broadcast to the manager singleton, creating the singleton first if none
 * exists.
 */
class KServiceManager$ServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            KServiceManager.getInstance(context).handleIntent(intent);
        }
    }
}
