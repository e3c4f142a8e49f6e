package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;

public class ProviderSample extends SampleSection {
    private static final String logTag = AppLogger.tagFor(ProviderSample.class);
    private final String packageName;
    /**
     * Provider authority, placed as the last path segment of the samples uri.
     */
    private final String authority;

    ProviderSample(Context context, String title, String desc, String packageName, String authority) {
        super(
                title,
                desc,
                100
        );
        this.packageName = packageName;
        this.authority = authority;
    }

    @Override
    public Drawable createIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            AppLogger.warnWithException(logTag, "Unable to retrieve pkg icon", e);
            return context.getResources().getDrawable(R.drawable.ic_logo);
        }
    }

    @Override
    public Uri getUri() {
        return SampleItem.pluginUri(authority);
    }
}
