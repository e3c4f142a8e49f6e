/*
 * Opens a drawable or raw resource of an installed application package as an input stream. The
 * resource is addressed by a "res" URI whose authority is the package name and whose first path
 * segment names the resource. It may be given as a numeric id, as "icon" or "logo" for the
 * application's own images, or as a drawable name, falling back to the application icon when
 * nothing is found. The source is local, never cached, and reports a last-modified time of 0.
 */
package org.lansaza.lib.content.source;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.NumberUtils;
import org.lansaza.lib.utils.PackageUtils;
import org.lansaza.lib.utils.StringUtils;

public class ResourceSource extends ContentSource<InputStream> {

    private final Uri uri;

    @Override
    public boolean exists(@NonNull Context ctx) {
        // Existence only checks that the package named in the URI authority is installed, not that
        // the resource exists.
        return PackageUtils.isPackageInstalled(ctx, uri.getAuthority());
    }

    @Override
    public boolean isCached(@NonNull Context context) {
        return false;
    }

    @NonNull
    @Override
    public Class<InputStream> getOutputClass() {
        return InputStream.class;
    }

    @Override
    public long getLastModified(@NonNull Context context) {
        return 0;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    protected InputStream fetch(@NonNull Context context, @NonNull SourceOptions options) throws IOException {
        try {
            String targetPackage = uri.getAuthority();

            Resources resources = context.getPackageManager().getResourcesForApplication(targetPackage);
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, targetPackage);

            int resourceId = 0;
            String resourceName = uri.getPathSegments().get(0);

            // A numeric segment such as "42" is used directly as the resource id.
            if (NumberUtils.isNumber(resourceName)) {
                resourceId = NumberUtils.parseInt(resourceName, 0);
            } else {
                resourceName = StringUtils.toAsciiPrintable(resourceName, true);
                if (packageInfo != null && "icon".equals(resourceName)) {
                    resourceId = packageInfo.applicationInfo.icon;
                } else if (packageInfo != null && "logo".equals(resourceName)) {
                    resourceId = packageInfo.applicationInfo.logo;
                } else {
                    resourceId = resources.getIdentifier(resourceName, "drawable", targetPackage);
                }
            }
            // An id of 0 means no lookup succeeded, so the application icon is used instead when
            // package info is available.
            if (resourceId == 0 && packageInfo != null) {
                resourceId = packageInfo.applicationInfo.icon;
            }
            return resources.openRawResource(resourceId);
        } catch (Exception e) {
            // Any failure, including a missing package or resource, is rethrown as IOException
            // with the URI in its message.
            throw new IOException("Resource not found: " + uri, e);
        }
    }

    private ResourceSource(@NonNull String uri) {
        super(uri);
        this.uri = Uri.parse(uri);
    }

    public static class ResourceSourceFactory extends ContentSourceFactory {

        @Override
        public ContentSource<?> create(@NonNull String uri, @Nullable KContext ctx) {
            return new ResourceSource(uri);
        }

        @Override
        public boolean matches(@NonNull String uri) {
            try {
                Uri fileUri = Uri.parse(uri);
                // A URI without a scheme makes getScheme return null, and the resulting exception
                // is caught as no match.
                return fileUri.getScheme().equalsIgnoreCase("res");
            } catch (Exception e) {
                return false;
            }
        }

    }
}
