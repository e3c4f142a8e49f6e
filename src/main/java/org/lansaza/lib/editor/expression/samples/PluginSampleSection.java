/*
 * Represents one plugin app that exports a samples content provider. Title and description come
 * from the plugin's resources and the icon from its package. The URI carries the provider
 * authority so SampleEntry can query it.
 */
package org.lansaza.lib.editor.expression.samples;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

public class PluginSampleSection extends SampleSection {

    private static final String TAG = KLog.makeLogTag(PluginSampleSection.class);

    private final String packageName;
    private final String authority;

    PluginSampleSection(Context context, String title, String description, String packageName, String authority) {
        // Passes 100 as the third argument, well above the negative values the built-in sections
        // use.
        super( title, description, 100);
        this.packageName = packageName;
        this.authority = authority;
    }

    @Override
    public Uri getUri() {
        return SampleEntry.getPluginUri(authority);
    }

    @Override
    public Drawable createIcon(Context context) {
        try {
            // If the package icon cannot be fetched, for example because the plugin is no longer
            // installed, the error is logged and the library logo is used instead.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            KLog.error(TAG, "Unable to retrieve pkg icon", e);
            return context.getResources().getDrawable(R.drawable.ic_logo);
        }
    }
}
