package org.lansaza.lib;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Content uri with the "kuri" scheme, built through {@link Builder}
 */
public class ContentUri implements Comparable<ContentUri> {
    private static final String TAG = AppLogger.tagFor(ContentUri.class);

    protected static final String SCHEME = "kuri";
    public static final String TYPE_BITMAP = "bitmap";
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String TYPE_COMPLICATION = "complication";
    public static final String TYPE_ICON = "icon";

    private final String authority;
    private final String type;
    private final String path;

    public static boolean isKuri(@Nullable Uri uri) {
        return uri != null && isKuriString(uri.toString());
    }

    public static boolean isKuriString(@Nullable String uriStr) {
        return !StringUtils.isEmpty(uriStr) && StringUtils.startsWith(uriStr, SCHEME + "://") && uriStr.length() > 9;
    }

    @Override
    public int compareTo(@NonNull ContentUri another) {
        return another.buildUriString().compareTo(buildUriString());
    }

    @NonNull
    public String getAuthority() {
        return toUri().getAuthority();
    }

    @NonNull
    public String getPathSegment(int index) {
        final Uri uri = toUri();
        List<String> pathSegments = uri.getPathSegments();
        index++;
        return pathSegments.size() > index ? pathSegments.get(index) : "";
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public String buildUriString() {
        return SCHEME + "://" + authority + "/" + type + "/" + (StringUtils.isEmpty(path) ? "" : path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ContentUri && ((ContentUri) other).buildUriString().equals(buildUriString());
    }

    @Override
    public int hashCode() {
        return buildUriString().hashCode();
    }

    @NonNull
    public Uri toUri() {
        return Uri.parse(buildUriString());
    }

    @Override
    public String toString() {
        return buildUriString();
    }

    private ContentUri(Builder builder) {
        // The builder's values are copied at build time, so later changes to the builder do not
        // reach this instance.
        authority = Builder.authorityOf(builder);
        type = Builder.typeOf(builder);
        path = Builder.pathOf(builder);
    }

    static public final class Builder {
        private String authority;
        private String type;
        /**
         * Starts as an empty string rather than null, so appendPath and buildUriString treat a
         * missing path as empty.
         */
        private String path = "";

        public Builder() {
        }

        /**
         * Creates a builder with the elements from the given string
         */
        public Builder(String uri) {
            final Uri uriP = Uri.parse(uri);
            authority = uriP.getAuthority();
            final List<String> pathSegments = uriP.getPathSegments();
            type = pathSegments.isEmpty() ? null : pathSegments.get(0);
            if (pathSegments.size() > 1) {
                for (int i=1;i<pathSegments.size();i++) {
                    path = (StringUtils.isEmpty(path) ? "" : path + "/") + pathSegments.get(i);
                }
            }
        }

        public Builder setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder appendPath(String pathSeg) {
            // Null or empty segments are skipped; the first non-empty one becomes the path and
            // later ones follow after a slash, so appending a and then b gives a/b.
            if (!StringUtils.isEmpty(pathSeg)) {
                if (!StringUtils.isEmpty(path)) {
                    path += "/" + pathSeg;
                } else {
                    path = pathSeg;
                }
            }
            return this;
        }

        public ContentUri build() {
            return new ContentUri(this);
        }

        static String authorityOf(Builder b) {
            return b.authority;
        }

        static String typeOf(Builder b) {
            return b.type;
        }

        static String pathOf(Builder b) {
            return b.path;
        }
    }
}
