/*
 * Base type for every list entry. It keeps the application context, a timestamp used for ordering,
 * and optional width and height overrides, while subclasses supply text, icons, filter rules and
 * menus. compareTo places containers before files and newer timestamps first, and
 * PresetListProvider relies on this order when it sorts. loadInfo does nothing unless a subclass
 * overrides it.
 */
package org.lansaza.lib.loader.entry;

import android.content.Context;
import android.view.View;

import org.lansaza.lib.loader.PresetListCallbacks;
import org.lansaza.lib.utils.PackageHelper;

public abstract class PresetListItem implements Comparable<PresetListItem> {

    private final Context context;
    private final long timestamp;

    private int width;
    private int height;

    /**
     * Stores the application context rather than the given one, so entries do not hold on to an
     * activity.
     */
    public PresetListItem(Context context, long ts) {
        this.width = 0;
        this.height = 0;
        this.context = context.getApplicationContext();
        this.timestamp = ts;
    }

    /**
     * A positive value set here overrides the size that file entries take from loaded info; 0
     * means unset.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public abstract void showMenu(View button, PresetListCallbacks callbacks);

    public abstract boolean matchesFilter(int baseFilter, String filter);

    public void loadInfo(final InfoCallback callback) {}

    public abstract String getAuthor();

    public abstract String getSubtitle();

    public abstract String getIconPath();

    public abstract String getTitle();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public abstract String getThumbnailPath();

    public abstract String getCategory();

    public abstract boolean isFile();

    public abstract boolean isContainer();

    public abstract boolean isFeatured();

    /**
     * A package header with timestamp 5 sorts before a file with timestamp 9 because containers
     * come first; two files with timestamps 9 and 5 sort with 9 first.
     */
    @Override
    public int compareTo(PresetListItem another) {
        if (another.isContainer() != isContainer()) {
            return isContainer() ? -1 : 1;
        }
        return Long.compare(another.getTimestamp(), getTimestamp());
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The base priority is 0; file entries lower it to -1 for hidden files.
     */
    public int getPriority() {
        return 0;
    }

    /**
     * Resolves a named string resource from another package through PackageHelper.
     */
    protected String getPackageString(String packageName, String stringKey) {
        return PackageHelper.getStringResource(getContext(), packageName, stringKey);
    }

    public interface InfoCallback {

        void onLoaded();
    }

}
