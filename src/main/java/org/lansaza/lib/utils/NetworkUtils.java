/*
 * Reports whether the active network is connected, treating a null context, a missing connectivity
 * service or no active network as offline.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.lansaza.lib.KLog;

public class NetworkUtils {

    private final static String TAG = KLog.makeLogTag(NetworkUtils.class);

    private NetworkUtils() {

    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        boolean connectivity = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    connectivity = info.isConnected();
                }
            } catch (NoSuchMethodError ex) {
                KLog.w(TAG, "Unable to check network state!");
                connectivity = true;
            }
        }
        return connectivity;
    }
}
