/*
 * Wraps a FeaturedList.FeaturedItem as a list entry with timestamp 0 that matches every filter and
 * has no menu. Its getters remap the item's fields: the title comes from the item's author, the
 * author from its description, the category from its title and the thumbnail from its banner.
 * isFeatured returns isPro, and getDescription returns the URL.
 */
package org.lansaza.lib.loader.entry;

import android.content.Context;
import android.view.View;

import org.lansaza.lib.firebase.FeaturedList;
import org.lansaza.lib.loader.PresetListCallbacks;

public class KFeaturedPresetListItem extends PresetListItem {

    private final FeaturedList.FeaturedItem item;

    public KFeaturedPresetListItem(Context context, FeaturedList.FeaturedItem item) {
        super(context, 0);
        this.item = item;
    }

    @Override
    public String getAuthor() {
        return item.getDescription();
    }

    /**
     * Matches for any base filter and any query, including empty ones.
     */
    @Override
    public boolean matchesFilter(int baseFilter, String filterText) {
        return true;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getIconPath() {
        return item.getIcon();
    }

    @Override
    public String getTitle() {
        return item.getAuthor();
    }

    @Override
    public String getThumbnailPath() {
        return item.getBanner();
    }

    @Override
    public String getCategory() {
        return item.getTitle();
    }

    @Override
    public boolean isFile() {
        return false;
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public boolean isFeatured() {
        return item.isPro();
    }

    @Override
    public void showMenu(View button, PresetListCallbacks callbacks) {

    }

    public String getDescription() {
        return item.getUrl();
    }

}
