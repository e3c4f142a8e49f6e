package org.lansaza.lib.content.source;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.lansaza.lib.KContext;
import org.lansaza.lib.utils.MathHelper;
import org.lansaza.lib.utils.PackageHelper;
import org.lansaza.lib.utils.StringHelper;

public class ResContentSource extends ContentSource<InputStream> {

    private final Uri uri;

    private ResContentSource(String source) {
        super(source);
        uri = Uri.parse(source);
    }

    @Override
    public Class<InputStream> getOutputType() {
        return InputStream.class;
    }

    @Override
    protected InputStream loadContent(Context context, ContentFetchOptions options) throws IOException {
        try {
            String packageName = uri.getAuthority();
            Resources res = context.getPackageManager().getResourcesForApplication(packageName);

            PackageInfo pInfo = PackageHelper.getPackageInfo(context, packageName);

            List<String> pathSegments = uri.getPathSegments();
            String id = pathSegments.get(0);

            int resId;
            if (MathHelper.isNumeric(id)) {
                resId = MathHelper.parseIntOrDefault(id, 0);
            } else {
                id = StringHelper.sanitize(id, true);
                if (pInfo != null && "icon".equals(id)) {
                    resId = pInfo.applicationInfo.icon;
                } else if (pInfo != null && "logo".equals(id)) {
                    resId = pInfo.applicationInfo.logo;
                } else {
                    resId = res.getIdentifier(id, "drawable", packageName);
                }
            }
            // Fall back to the application icon
            if (resId == 0 && pInfo != null) {
                // This fallback also covers an app with no logo, whose logo id is 0. Without
                // package info, an id of 0 reaches openRawResource and fails there.
                resId = pInfo.applicationInfo.icon;
            }
            return res.openRawResource(resId);
        } catch (Exception e) {
            throw new IOException("Resource not found: " + uri, e);
        }
    }

    @Override
    public boolean isCached(Context context) {
        return false;
    }

    @Override
    public boolean isAvailable(Context context) {
        return PackageHelper.isPackageInstalled(context, uri.getAuthority());
    }

    @Override
    public long getLastModified(Context context) {
        return 0;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    protected static class Factory extends ContentSource.Factory {

        @Override
        public boolean matches(String source) {
            try {
                // getScheme returns null for a source without a scheme. The resulting
                // NullPointerException is caught and counts as no match.
                return Uri.parse(source).getScheme().equalsIgnoreCase("res");
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public ContentSource createSource(String source, KContext ctx) {
            return new ResContentSource(source);
        }
    }

}
