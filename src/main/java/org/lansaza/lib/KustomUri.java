package org.lansaza.lib;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A lightweight URI representation used by Kustom.
 *
 * A Kustom URI looks like this:
 *
 *  {@code kuri://authority/type/path}
 *
 *  With type being one of those defined in this class and path being an arbitrary string
 */
public class KustomUri implements Comparable<KustomUri> {

    public static final String TYPE_BITMAP = "bitmap";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_COMPLICATION = "complication";
    public static final String TYPE_ICON = "icon";

    private static final String TAG = Logger.makeLogTag(KustomUri.class);
    /**
     * With "://", this gives a 7-character prefix that isKustomUriString requires.
     */
    protected static final String SCHEME = "kuri";

    private final String authority;
    private final String type;
    private final String path;

    /**
     * Return true if passed {@link Uri} is a Kustom URI
     * @param uri the {@link Uri} to check
     * @return true if it's a Kustom URI, false otherwise
     */
    public static boolean isKustomUri(@Nullable Uri uri) {
        return uri != null && isKustomUriString(uri.toString());
    }

    /**
     * Return true if passed {@link String} is a Kustom URI
     * @param uriString the {@link String} to check
     * @return true if it's a Kustom URI, false otherwise
     */
    public static boolean isKustomUriString(@Nullable String uriString) {
        return !StringUtils.isEmpty(uriString) &&
                StringUtils.startsWith(uriString, SCHEME + "://") &&
                uriString.length() > 9;
    }

    private KustomUri(@NonNull Builder builder) {
        this.authority = builder.authority;
        this.type = builder.type;
        this.path = builder.path;
    }

    @Override
    public int compareTo(@NonNull KustomUri o) {
        // Compares o against this, so the natural order is descending by URI string. It agrees
        // with equals because both use toUriString.
        return o.toUriString().compareTo(this.toUriString());
    }

    /**
     * Get Kustom URI authority
     *
     * @return the Kustom URI authority
     */
    @NonNull
    public String getAuthority() {
        return toUri().getAuthority();
    }

    /**
     * Get a Kustom URI path segment at index 'idx'
     *
     * @param idx the index to get the path segment at
     * @return the path segment
     */
    @NonNull
    public String getPathSegment(int idx) {
        List<String> segments = toUri().getPathSegments();
        return segments.size() > idx + 1 ? segments.get(idx + 1) : "";
    }

    /**
     * Get the Kustom URI's type
     *
     * @return the type
     */
    @NonNull
    public String getType() {
        return type;
    }

    /**
     * Return the Kustom URI's {@link String} representation
     * @return the {@link String}
     */
    @NonNull
    public String toUriString() {
        return SCHEME + "://" + authority + "/" + type + "/" +
                (StringUtils.isEmpty(path) ? "" : path);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof KustomUri && ((KustomUri) obj).toUriString().equals(this.toUriString());
    }

    /**
     * Convert this Kustom URI to an Android {@link Uri} instance
     *
     * @return the Android {@link Uri}
     */
    @NonNull
    public Uri toUri() {
        return Uri.parse(this.toUriString());
    }

    @Override
    public int hashCode() {
        return toUriString().hashCode();
    }

    @Override
    public String toString() {
        return this.toUriString();
    }

    /**
     * A builder for the {@link KustomUri} class
     */
    public static final class Builder {

        private String authority;
        private String type;
        /**
         * Starts empty rather than null, so appendPath and toUriString see a blank path.
         */
        private String path = "";

        /**
         * Creates a new {@link KustomUri} Builder
         */
        public Builder() {

        }

        /**
         * Create a new {@link KustomUri} builder from a preexistent Kustom URI string
         * @param uriString the Kustom URI string
         */
        public Builder(String uriString) {
            Uri uri = Uri.parse(uriString);
            this.authority = uri.getAuthority();
            List<String> segments = uri.getPathSegments();
            // A string without any path segment makes get(0) throw IndexOutOfBoundsException.
            this.type = segments.get(0);
            if (segments.size() > 1) {
                for (int i = 1; i < segments.size(); i++) {
                    this.path = (StringUtils.isEmpty(this.path) ? "" : this.path + "/") + segments.get(i);
                }
            }
        }

        /**
         * Set the Kustom URI authority
         *
         * @param authority the authority
         * @return the {@link Builder} instance
         */
        public Builder setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * Set the Kustom URI type
         *
         * @param type the type
         * @return the {@link Builder} instance
         */
        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Append a segment to the path
         *
         * @param pathSegments the segment to append
         * @return the {@link Builder} instance
         */
        public Builder appendPath(String pathSegments) {
            // A blank argument is ignored. The argument may itself contain "/", so "a" followed by
            // "b/c" gives "a/b/c".
            if (!StringUtils.isEmpty(pathSegments)) {
                if (!StringUtils.isEmpty(path)) {
                    path = path + "/" + pathSegments;
                } else {
                    path = pathSegments;
                }
            }
            return this;
        }

        /**
         * Build a {@link KustomUri} instance base on previous builder methods
         * @return the built {@link KustomUri}
         */
        public KustomUri build() {
            return new KustomUri(this);
        }
    }

}
