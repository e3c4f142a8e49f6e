/*
 * Defines one requirement a preset may need, holding a title, a description and a themed icon
 * built once in the constructor. Subclasses decide whether the check applies to a preset, whether
 * it is already met, how to resolve it from an activity, and how to handle the result returned
 * under their getId request code.
 */
package org.lansaza.lib.editor.validate;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import b.h.c.d.a_2;

import org.lansaza.lib.KUpdateFlags;
import org.lansaza.lib.render.Preset;
import org.lansaza.lib.utils.ThemeUtils;

public abstract class PresetCheck {

    private final String title;
    private final String description;
    private final Drawable icon;

    public abstract KUpdateFlags onResult(Context context, int resultCode, Object result);

    public abstract void resolve(Activity activity);

    public abstract boolean isSatisfied(Context context);

    public abstract boolean appliesTo(Context context, Preset preset, boolean fullCheck);

    public PresetCheck(Context context, String title, String description, a_2 icon) {
        this.title = title;
        this.description = description;
        this.icon = ThemeUtils.instance.createIcon(icon, context);
    }

    public final String getDescription() {
        return this.description;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public abstract int getId();

    public final String getTitle() {
        return this.title;
    }

    public PresetCheck(Context context, int titleResId, int descResId, a_2 icon) {
        // Resolves both string resources through the context and then delegates, so this
        // constructor fills the same fields as the string one.
        this(context, context.getString(titleResId), context.getString(descResId), icon);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
