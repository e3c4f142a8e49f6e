package org.lansaza.lib.editorsdk.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Type of module that can be added to a preset.
 */
public enum EditorModuleType {

    /**
     * Text module
     */
    TEXT("TextModule"),

    /**
     * Bitmap module
     */
    BITMAP("BitmapModule"),

    /**
     * Movie module
     */
    MOVIE("MovieModule"),

    /**
     * Progress module
     */
    PROGRESS("ProgressModule"),

    /**
     * Series module
     */
    SERIES("SeriesModule"),

    /**
     * Shape module
     */
    SHAPE("ShapeModule"),

    /**
     * Font icon module
     */
    FONT_ICON("FontIconModule"),

    /**
     * Curved text module
     */
    CURVED_TEXT("CurvedTextModule"),

    /**
     * Overlap layer
     */
    OVERLAP_LAYER("OverlapLayerModule"),

    /**
     * Stack layer
     */
    STACK_LAYER("StackLayerModule"),

    /**
     * Komponent
     */
    KOMPONENT("KomponentModule");

    /**
     * Built once from values(), so getEntries hands back the same list each call instead of
     * copying a fresh array the way values() does.
     */
    private static final EnumEntries<EditorModuleType> ENTRIES = EnumEntriesKt.enumEntries(values());

    /**
     * Set per constant and independent of the constant's name, so renaming a constant leaves this
     * string unchanged.
     */
    @NotNull
    private final String className;

    EditorModuleType(String className) {
        this.className = className;
    }

    @NotNull
    public static EnumEntries<EditorModuleType> getEntries() {
        return ENTRIES;
    }

    @NotNull
    public final String getClassName() {
        return className;
    }

    /**
     * Komponent counts as a layer alongside the two layer types. Any new type that should count as
     * a layer must be added here.
     */
    public final boolean isLayer() {
        return this == OVERLAP_LAYER || this == STACK_LAYER || this == KOMPONENT;
    }
}
