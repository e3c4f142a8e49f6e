/*
 * Adds icon items to a wrapped Menu, each in group 0 with order 0, and returns the builder so
 * calls can be chained. Icons for IIcon items are built by ThemeUtils.createIcon with the stored
 * context.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.mikepenz.iconics.typeface.IIcon;

/**
 * Helper class to easily create an {@link Menu}
 */
public class MenuBuilder {
    private final Context context;
    private final Menu menu;

    public MenuBuilder(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
    }

    /**
     * Every item except the one with itemId is set to always or never show as an action. The
     * excepted item keeps its setting, and a null menu is ignored.
     */
    public static void setShowAsActionExcept(@Nullable Menu menu, int itemId, boolean enabled) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() != itemId) {
                    item.setShowAsAction(enabled ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }
        }
    }

    public MenuBuilder addIconItem(int id, int textRes, IIcon icon) {
        // Defaults the show-as-action mode to SHOW_AS_ACTION_ALWAYS.
        return addIconItemWithAction(id, textRes, icon, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public MenuBuilder addIconItemWithAction(int id, int textRes, IIcon icon, int action) {
        MenuItem item = menu.add(0, id, 0, textRes);
        // Passes textColorSecondary as the attribute to createIcon; addTextIconItem calls it
        // without an attribute.
        item.setIcon(ThemeUtils.INSTANCE.createIcon(icon, context, android.R.attr.textColorSecondary));
        item.setShowAsAction(action);
        return this;
    }

    public MenuBuilder addDrawableItem(int id, CharSequence string, Drawable icon) {
        MenuItem item = menu.add(0, id, 0, string);
        item.setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return this;
    }

    public MenuBuilder addTextIconItem(int itemId, String menuText, IIcon icon) {
        MenuItem item = menu.add(0, itemId, 0, menuText);
        item.setIcon(ThemeUtils.INSTANCE.createIcon(icon, context));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return this;
    }

    public MenuItem findMenuItem(@IdRes int id) {
        // Returns null when no item has this id.
        return menu.findItem(id);
    }
}
