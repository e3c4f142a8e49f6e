/*
 * Kinds of global values. Each has a CommunityMaterial icon, a flag for whether it accepts
 * expressions, and a label from the Labeled default. getEntries exposes the constants as a Kotlin
 * EnumEntries list.
 */
package org.lansaza.lib.options;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import app.marker.RuntimeRetainedMarker;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;
import org.lansaza.lib.serialization.Labeled;

public enum GlobalType implements Labeled {
    COLOR, NUMBER, SWITCH, LIST, FONT, TEXT, BITMAP, FOLDER, SECRET, @RuntimeRetainedMarker ANCHORMODE;

    /**
     * Created once from values() and shared by every getEntries call.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<GlobalType> getEntries() {
        return $ENTRIES;
    }

    /**
     * Only LIST and TEXT values may hold expressions.
     */
    public final boolean expressionSupported() {
        return this == LIST || this == TEXT;
    }

    @NotNull
    public final IIcon getIcon() {
        switch (this) {
            case COLOR: return CommunityMaterial.Icon.cmd_palette;
            case NUMBER: return CommunityMaterial.Icon.cmd_sort_numeric;
            case SWITCH: return CommunityMaterial.Icon.cmd_toggle_switch_off;
            case LIST: return CommunityMaterial.Icon.cmd_format_list_bulleted_type;
            case FONT: return CommunityMaterial.Icon.cmd_format_font;
            case TEXT: return CommunityMaterial.Icon.cmd_format_text;
            case BITMAP: return CommunityMaterial.Icon.cmd_file_image;
            case FOLDER: return CommunityMaterial.Icon.cmd_folder;
            case SECRET: return CommunityMaterial.Icon.cmd_key;
            case ANCHORMODE: return CommunityMaterial.Icon.cmd_magnet;
            // A guard that throws NoWhenBranchMatchedException; each current constant has its own
            // icon case.
            default: throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    @SuppressLint("DiscouragedApi")
    @NotNull
    public String label(@NotNull Context context) {
        // Defers entirely to the Labeled default implementation.
        return Labeled.super.label(context);
    }
}
