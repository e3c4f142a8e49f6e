/*
 * Base for rows in the settings list. Each item binds an icon, a title and a summary into a shared
 * row layout, and the summary is the stored string value formatted by the subclass, with an
 * optional prefix. Values are read from and written to KConfig under the item's key, and
 * getDefaultValue supplies the fallback. On click, declared permissions are checked first and
 * missing ones are requested when the context is a SettingsActivity. Otherwise performAction runs,
 * and a true result passes the row position to adapter.c().l. Items sort by their order value.
 */
package org.lansaza.lib.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;
import b.h.a.e.h_2;
import b.h.a.f_2;
import b.h.c.c_2;
import b.h.d.a.e_2;
import b.h.e.b.d_2;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.R;
import org.lansaza.lib.settings.SettingsActivity;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UniqueStaticID;

public abstract class SettingItem
        extends a_2<SettingItem, SettingItem.ViewHolder>
        implements Comparable<SettingItem>, h_2<SettingItem> {

    /**
     * A single id for all subclasses, so getType returns the same value for every setting row.
     */
    private static final int viewType = UniqueStaticID.nextId();

    private final String key;

    private b.h.c.d.a_2 icon;
    private e_2 title;
    private e_2 prefix;

    /**
     * 0 means unordered, as hasOrder tests. compareTo sorts ascending, e.g. order 1 before order
     * 5, and equal orders compare as 0.
     */
    private int order = 0;

    private String[] permissions;

    public SettingItem(String key) {
        this.key = key;
        a(this);
    }

    private String buildPrefix(Context ctx) {
        // Prefix text followed by a space, or an empty string when no prefix is set.
        return (prefix != null) ? prefix.a(ctx) + " " : "";
    }

    public final SettingItem setTitle(@StringRes int title) {
        this.title = new e_2(title);
        return this;
    }

    public final SettingItem setTitle(String title) {
        this.title = new e_2(title);
        return this;
    }

    @Override
    public int getType() {
        return viewType;
    }

    public final String getKey() {
        return key;
    }

    protected e_2 getTitle() {
        // A missing title yields an empty-text title instead of null.
        return title == null ? new e_2("") : title;
    }

    public final int getOrder() {
        return order;
    }

    public final boolean hasOrder() {
        return order != 0;
    }

    public final SettingItem setPrefix(String prefix) {
        this.prefix = new e_2(prefix);
        return this;
    }

    public final SettingItem setPrefix(@StringRes int prefix) {
        this.prefix = new e_2(prefix);
        return this;
    }

    public final SettingItem setOrder(int order) {
        this.order = order;
        return this;
    }

    /**
     * The subclass formats the stored value, or the default, before the prefix is considered. The
     * prefix is added only when g_2.a rejects it.
     */
    private String buildSummary(Context ctx, String prefix) {
        String summary = formatValue(ctx, getValue(ctx));
        if (!g_2.a(prefix)) {
            summary = prefix + g_2.f(summary);
        }
        return summary;
    }

    @Override
    public int b() {
        return R.layout.kw_setting_item;
    }

    public final SettingItem setIcon(b.h.c.d.a_2 icon) {
        this.icon = icon;
        return this;
    }

    /**
     * getDefaultValue is evaluated on every read, even when a stored value exists, because it is
     * passed as an argument.
     */
    protected final String getValue(Context context) {
        return KConfig.getInstance(context)
                .getString(key, getDefaultValue(context));
    }

    /**
     * Only the stored string changes. The row shows the new summary when it is bound again.
     */
    protected final void setValue(Context context, String value) {
        KConfig.getInstance(context)
                .setString(key, value);
    }

    public final SettingItem setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Compares each declared permission with g_2.d. Returns false when no permissions were set.
     */
    public final boolean hasPermission(String permission) {
        if (this.permissions != null) {
            for (String permit : this.permissions) {
                if (g_2.d(permit, permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void a(ViewHolder viewHolder, List<Object> payloads) {
        super.a(viewHolder, payloads);

        viewHolder.bindIcon(this.icon);
        viewHolder.bindTitle(getTitle());

        // Base rows hide the checkbox. Subclasses can override hideCheckBox to keep it.
        hideCheckBox(viewHolder.checkBox);

        Context ctx = viewHolder.itemView.getContext();
        viewHolder.setSummary(buildSummary(ctx, buildPrefix(ctx)));
    }

    @Override
    public final int compareTo(SettingItem o) {
        return Integer.compare(order, o.order);
    }

    protected void hideCheckBox(@Nullable CheckBox checkBox) {
        if (checkBox != null) {
            checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * get the ViewHolder for this item
     */
    @Override
    public ViewHolder a(View v) {
        return new ViewHolder(v);
    }

    @Override
    public final boolean a(View v, f_2<SettingItem> adapter, SettingItem item, int position) {
        Context ctx = v.getContext();
        // The loop stops at the first denied permission, but the request covers the whole array.
        // Returning true there skips performAction, so the user must tap again after granting.
        if (this.permissions != null && this.permissions.length > 0) {
            boolean hasMissingPermission = false;
            for (String permission : this.permissions) {
                if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasMissingPermission = true;
                    break;
                }
            }
            // If the context is not a SettingsActivity, the code falls through and runs
            // performAction even with permissions missing.
            if (hasMissingPermission && ctx instanceof SettingsActivity) {
                ActivityCompat.requestPermissions((Activity) ctx, this.permissions,
                        SettingsActivity.companion.getPermissionRequestCode());
                return true;
            }
        }

        // false means nothing changed, and the click is reported as unhandled.
        boolean updated = performAction(ctx);
        if (updated) {
            adapter.c().l(position);
            return true;
        }
        return false;
    }

    /**
     * Subclasses override this. The base passes null as KConfig's fallback.
     */
    protected String getDefaultValue(Context ctx) {
        return null;
    }

    protected String formatValue(Context ctx, String value) {
        return value;
    }

    public boolean performAction(Context ctx) {
        return false;
    }

    /**
     * Hook for subclasses that start activities. The base handles no result and returns false.
     */
    public boolean onActivityResult(Context ctx, int requestCode, int resultCode, Intent data) {
        return false;
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected IconicsImageView iconView;
        protected TextView titleView;
        protected TextView summaryView;
        protected CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            // Any of these views may be null if the layout lacks that id. bindIcon and setSummary
            // check for null before use.
            this.iconView = (IconicsImageView) view.findViewById(R.id.icon);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.summaryView = (TextView) view.findViewById(R.id.summary);
            this.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        public void bindIcon(b.h.c.d.a_2 icon) {
            if (iconView != null && icon != null) {
                c_2 drawable = new c_2(itemView.getContext(), icon);
                // Icons are tinted with the theme color from the kustomIcons attribute.
                drawable.e(ThemeUtils.companion.getThemeColor(itemView.getContext(), R.attr.kustomIcons));
                iconView.setIcon(drawable);
            }
        }

        public void bindTitle(e_2 title) {
            d_2.a(title, this.titleView);
        }

        public void setSummary(String summary) {
            if (summaryView != null) {
                // A null summary is shown as empty text rather than being passed to setText.
                if (summary == null) {
                    summary = "";
                }
                summaryView.setText(summary);
            }
        }
    }
}
