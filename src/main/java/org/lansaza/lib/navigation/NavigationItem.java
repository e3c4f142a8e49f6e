/*
 * Describes one drawer row. Each row has a title string resource, an icon turned into a drawable
 * by KEditorEnv, a Type that picks both the text style and the RecyclerView view type, a Mode, and
 * a sort order. Items compare only by order, which DrawerAdapter uses to sort its rows.
 */
package org.lansaza.lib.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.atermenji.android.iconicdroid.icon.a_2;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R;

/**
 * Elemento del drawer
 */
public class NavigationItem implements Comparable<NavigationItem> {

    private final int titleResId;

    private final a_2 icon;

    private final Type type;

    private final Mode mode;

    private final int order;

    public NavigationItem(Type type, Mode mode, @StringRes int titleResId, a_2 icon, int order) {
        this.titleResId = titleResId;
        this.type = type;
        this.mode = mode;
        this.icon = icon;
        this.order = order;
    }

    public int getStyleRes() {
        return type == Type.LARGE
                ? R.style.AppTheme_Drawer_NavigationItem_Large
                : R.style.AppTheme_Drawer_NavigationItem_Small;
    }

    /**
     * Sorts ascending by order. For example, orders 3 and 1 give a positive result, so the item
     * with order 1 sorts first. Equal orders compare as 0 even when the items differ.
     */
    public int compareByOrder(@NonNull NavigationItem navigationItem) {
        return Integer.compare(this.order, navigationItem.order);
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    /**
     * LARGE gives 0 and SMALL gives 1. DrawerAdapter maps the value back with Type.values().
     */
    public int getTypeOrdinal() {
        return type.ordinal();
    }

    public Drawable getIcon(Context context) {
        return KEditorEnv.getIconDrawable(icon, context);
    }

    public NavigationItem.Mode getMode() {
        return mode;
    }

    @Override
    public int compareTo(@NonNull NavigationItem o) {
        return compareByOrder(o);
    }

    /**
     * Informazioni su come disegnare l'elemento
     */
    public enum Type {
        LARGE,
        SMALL
    }

    /**
     * Posizioni possibili nel drawer
     */
    public enum Mode {
        PRO,
        LOAD,
        EDITOR,
        EXPORT,
        PREVIEW,
        FAQ,
        SETTINGS,
        KB,
        RATE,
        GPLUS,
        REDDIT,
        TRANSLATE,
        XDA,
        LOG;

        /**
         * Four modes (PREVIEW, LOAD, EXPORT and SETTINGS) return false, and the other ten return
         * true.
         */
        public boolean isDrawerVisible() {
            // Queste modalità non mostrano il drawer
            return this != PREVIEW &&
                    this != LOAD &&
                    this != EXPORT &&
                    this != SETTINGS;
        }
    }

}
