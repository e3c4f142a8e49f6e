/*
 * Setting row drawn as a section header using kw_setting_category, with its own view type taken
 * from UniqueStaticID; its action is final and only returns true.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.UniqueStaticID;

public class CategorySettingItem extends SettingItem {

    private static final int TYPE = UniqueStaticID.nextId();

    public CategorySettingItem() {
        super("Category");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.kw_setting_category;
    }

    @Override
    public int getType() {
        return TYPE;
    }

    @Override
    public final boolean performAction(Context context) {
        return true;
    }

}
