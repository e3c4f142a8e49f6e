package org.lansaza.api;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The content URIs a pack app's provider answers: a file by folder and name (as
 * {@link FileUtils#getFile} keeps them) and, under an action segment such as "list", what a
 * folder holds. Empty parts are left out.
 */
public class Provider {

    public static Uri buildUri(String authority, String folder, String name) {
        return build(authority, folder, name);
    }

    public static Uri buildListUri(String authority, String action, String folder, String name) {
        return build(authority, action, folder, name);
    }

    private static Uri build(String authority, String... parts) {
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);
        for (String part : parts) {
            if (part == null) continue;
            for (String segment : part.split("/")) {
                if (!segment.isEmpty()) builder.appendPath(segment);
            }
        }
        return builder.build();
    }
}
