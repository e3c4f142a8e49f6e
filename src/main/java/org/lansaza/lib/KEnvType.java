/*
 * Lists the environment kinds and maps each to its file extension, folder, provider string,
 * package, search text and featured config name. It also answers capability checks and supplies
 * defaults for anchors, load strategies and touch types. Most switch-based lookups throw
 * UnsupportedOperationException for kinds with no mapping; fromExtension goes the other way, from
 * an extension back to a kind. A few answers also depend on BuildEnv flags or on whether a
 * KContext is in preview.
 */
package org.lansaza.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.EnumSet;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.content.request.LoadStrategy;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.options.TouchType;

public enum KEnvType {
    UNKNOWN,
    KOMPONENT,
    NOTIFICATION,
    WALLPAPER,
    WIDGET,
    WATCHFACE,
    LOCKSCREEN;

    /**
     * UNKNOWN has no case, so it reaches the throw.
     */
    public String getExtension() {
        switch (this) {
            case WIDGET:
                return "kwgt";
            case KOMPONENT:
                return "komp";
            case LOCKSCREEN:
                return "klck";
            case NOTIFICATION:
                return "kntf";
            case WALLPAPER:
                return "klwp";
            case WATCHFACE:
                return "kwch";
        }
        throw new UnsupportedOperationException("Extension not set for this Env Type");
    }

    /**
     * Same mapping shape as getExtension; UNKNOWN throws.
     */
    public String getFolder() {
        switch (this) {
            case WIDGET:
                return "widgets";
            case KOMPONENT:
                return "komponents";
            case LOCKSCREEN:
                return "lockscreens";
            case NOTIFICATION:
                return "notifications";
            case WALLPAPER:
                return "wallpapers";
            case WATCHFACE:
                return "watchfaces";
        }
        throw new UnsupportedOperationException("Folder not set for this Env Type");
    }

    /**
     * UNKNOWN has no provider string and throws like the other lookups.
     */
    public String getProvider() {
        switch (this) {
            case WIDGET:
                return "org.lansaza.provider.WIDGETS";
            case KOMPONENT:
                return "org.lansaza.provider.KOMPONENTS";
            case LOCKSCREEN:
                return "org.lansaza.provider.LOCKSCREENS";
            case NOTIFICATION:
                return "org.lansaza.provider.NOTIFICATIONS";
            case WALLPAPER:
                return "org.lansaza.provider.WALLPAPERS";
            case WATCHFACE:
                return "org.lansaza.provider.WATCHFACES";
        }
        throw new UnsupportedOperationException("Provider not set for this Env Type");
    }

    /**
     * Unlike the other lookups, UNKNOWN gets a generic fallback string instead of an exception.
     */
    public String getSearchString() {
        switch (this) {
            case WIDGET:
                return "KWGT";
            case KOMPONENT:
                return "Kustom Komponent";
            case LOCKSCREEN:
                return "KLCK";
            case NOTIFICATION:
                return "Kustom Notification";
            case WALLPAPER:
                return "KLWP";
            case WATCHFACE:
                return "KWCH";
        }
        return "Kustom";
    }

    @Nullable
    public String getFeaturedConfigName() {
        // Returns null both when the featured flag is off and for UNKNOWN, so callers must handle
        // null.
        if (BuildEnv.isFeaturedEnabled()) {
            switch (this) {
                case WIDGET:
                    return "featured_kwgt";
                case KOMPONENT:
                    return "featured_komp";
                case LOCKSCREEN:
                    return "featured_klck";
                case NOTIFICATION:
                    return "featured_kntf";
                case WALLPAPER:
                    return "featured_klwp";
                case WATCHFACE:
                    return "featured_kwch";
            }
        }
        return null;
    }

    /**
     * The cases differ from the other lookups. UNKNOWN maps to the test package, while KOMPONENT
     * and NOTIFICATION fall to default and throw.
     */
    public String getPkg() {
        switch (this) {
            case WALLPAPER:
                return "org.lansaza.wallpaper";
            case WIDGET:
                return "org.lansaza.widget";
            case WATCHFACE:
                return "org.lansaza.watchface";
            case LOCKSCREEN:
                return "org.lansaza.lockscreen";
            case UNKNOWN:
                return "org.lansaza.test";
            default:
                throw new UnsupportedOperationException("Pkg not defined on this env");
        }
    }

    public boolean hasAnimations() {
        return this == WALLPAPER || this == LOCKSCREEN || this == WATCHFACE;
    }

    public boolean hasGyroscope() {
        return this == WALLPAPER || this == LOCKSCREEN || this == WATCHFACE;
    }

    public boolean hasTouchTypes() {
        return this == LOCKSCREEN;
    }

    public boolean hasTransparentBg() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public String getDefaultPresetBgColor() {
        // ARGB hex: wallpapers get an opaque dark gray, and every other kind gets a fully
        // transparent color with alpha 00.
        return this == KEnvType.WALLPAPER ? "#FF333333" : "#00000000";
    }

    public boolean hasAutoSave() {
        return this == WIDGET || this == NOTIFICATION;
    }

    public boolean hasVariableScreenSize() {
        return this == WIDGET;
    }

    public boolean hasVariableScreenCount() {
        return this == WALLPAPER;
    }

    public boolean hasVariableScreenRatio() {
        return this == WALLPAPER || this == LOCKSCREEN;
    }

    public boolean hasOpenGLBackend() {
        return this == WALLPAPER;
    }

    public boolean hasRootVisibility() {
        return this == WALLPAPER;
    }

    public boolean hasRootTouch() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public boolean hasRootPadding() {
        return this == WALLPAPER || this == LOCKSCREEN;
    }

    public boolean hasUniqueBitmap() {
        return this != WALLPAPER;
    }

    public boolean hasTiling() {
        return this == WALLPAPER;
    }

    public boolean requires5SecsResetOnLauncher() {
        return this == WALLPAPER;
    }

    @Deprecated
    public boolean requiresForegroundService() {
        return this == WIDGET || this == LOCKSCREEN;
    }

    public boolean isService() {
        // WALLPAPER and LOCKSCREEN are always services; every other kind, UNKNOWN included, is one
        // only when the BuildEnv service flag is on.
        return this == WALLPAPER || this == LOCKSCREEN || BuildEnv.isServiceEnabled();
    }

    public int getServiceUpdateInterval() {
        // WIDGET gets 1000 and every other kind 100; the unit is set by the callers.
        switch (this) {
            case WIDGET:
                return 1000;
            default:
                return 100;
        }
    }

    public int maxRootModules() {
        switch (this) {
            case WALLPAPER:
                return 92;
            default:
                return 256;
        }
    }

    public AnchorMode getDefaultAnchor() {
        switch (this) {
            case WALLPAPER:
                return AnchorMode.TOP;
            default:
                return AnchorMode.CENTER;
        }
    }

    public LoadStrategy getDefaultLoadStrategy(@Nullable KContext context) {
        // Preview contexts always queue; a null context counts as not preview.
        if (context != null && context.isPreview()) {
            return LoadStrategy.ALWAYS_QUEUE;
        }
        return LoadStrategy.NEVER_QUEUE;
    }

    public LoadStrategy getComplexContentLoadStrategy(@Nullable KContext context) {
        if (context != null && context.isPreview()) {
            return LoadStrategy.ALWAYS_QUEUE;
        }
        // Outside preview, only WIDGET loads complex content without queueing; every other kind,
        // UNKNOWN included, queues.
        switch (this) {
            case WIDGET:
                return LoadStrategy.NEVER_QUEUE;
            default:
                return LoadStrategy.ALWAYS_QUEUE;
        }
    }

    public static KEnvType fromExtension(@NonNull String extension) {
        // Matching ignores case, so "KWGT" resolves to WIDGET; a null extension throws
        // NullPointerException here.
        extension = extension.toLowerCase();
        if (extension.equals(WALLPAPER.getExtension().toLowerCase())) {
            return WALLPAPER;
        } else if (extension.equals(WIDGET.getExtension().toLowerCase())) {
            return WIDGET;
        } else if (extension.equals(LOCKSCREEN.getExtension().toLowerCase())) {
            return LOCKSCREEN;
        } else if (extension.equals(WATCHFACE.getExtension().toLowerCase())) {
            return WATCHFACE;
        } else if (extension.equals(KOMPONENT.getExtension().toLowerCase())
                || extension.equals(NOTIFICATION.getExtension().toLowerCase())) {
            return KOMPONENT;
        }
        throw new UnsupportedOperationException("Invalid env");
    }

    public EnumSet<TouchType> getSupportedTouchTypes() {
        // Matches hasTouchTypes: only LOCKSCREEN gets every TouchType, and every other kind gets
        // single tap alone. Each call returns a new set.
        if (this == LOCKSCREEN) {
            return EnumSet.allOf(TouchType.class);
        }
        return EnumSet.of(TouchType.SINGLE_TAP);
    }

}
