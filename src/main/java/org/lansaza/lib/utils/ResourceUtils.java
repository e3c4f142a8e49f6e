package org.lansaza.lib.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Names of resources stored as settings values.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * The package a resource value comes from: the authority of a URI value (for example
     * "pkg://com.example.icons/..." gives "com.example.icons"), else the value itself.
     */
    public static String getPackageId(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String authority = Uri.parse(value).getAuthority();
        return TextUtils.isEmpty(authority) ? value : authority;
    }
}
