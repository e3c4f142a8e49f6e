/*
 * Turns an enum class named by a fully qualified string into arrays of display labels or constant
 * names, filtering constants by annotations on their fields. It also maps one constant to a
 * localized string resource. isHidden drives the filtering, and getLocalizedLabels and
 * getEnumNames both use it, so for the same class and onRoot flag their arrays line up index by
 * index. getLocalizedName looks up a string resource named option_<class simple name>_<constant
 * name> in lower case and falls back to the constant's name.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import org.lansaza.lib.annotation.Hidden;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.AppEnvironment;
import org.lansaza.lib.AppLogger;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.annotation.OnRoot;
import org.lansaza.lib.serialization.Labeled;

public class EnumUtils {

    private static final String TAG = AppLogger.tagFor(EnumUtils.class);


    private EnumUtils() {

    }

    public static String[] getLocalizedLabels(Context context, String enumClass) {
        return getLocalizedLabels(context, enumClass, false);
    }

    /**
     * Labels follow declaration order with hidden entries left out, so a label's index can differ
     * from its constant's ordinal. Every constant must be Labeled. A class that isn't found
     * gives an empty array.
     */
    public static String[] getLocalizedLabels(Context context, String enumClass, boolean onRoot) {
        try {
            ArrayList<String> array = new ArrayList<>();
            Class<? extends Enum<?>> theEnumClass = (Class<? extends Enum<?>>) Class.forName(enumClass);
            for (Object entry : theEnumClass.getEnumConstants()) {
                if (!isHidden(theEnumClass, entry, onRoot)) {
                    array.add(((Labeled)entry).label(context));
                }
            }
            return array.toArray(new String[array.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[]{};
    }

    public static String[] getEnumNames(String enumClass) {
        return getEnumNames(enumClass, false);
    }

    public static String[] getEnumNames(String enumClass, boolean onRoot) {
        try {
            ArrayList<String> array = new ArrayList<>();
            Class<? extends Enum<?>> theEnumClass = (Class<? extends Enum<?>>) Class.forName(enumClass);
            for (Object entry : theEnumClass.getEnumConstants()) {
                if (!isHidden(theEnumClass, entry,onRoot)) {
                    // For an enum, toString equals name() unless the enum overrides it.
                    array.add(entry.toString());
                }
            }
            return array.toArray(new String[array.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[]{};
    }

    public static Enum getEnumConstant(String enumClass, int index) {
        // index is the declaration ordinal over all constants, hidden ones included. With A marked
        // @Hidden, then B and C, the names array is [B, C], but index 0 here returns A.
        return loadEnumClass(enumClass).getEnumConstants()[index];
    }

    public static Enum valueOfEnum(String enumClass, String value) {
        // Hidden constants still resolve here. An unknown name makes Enum.valueOf throw
        // IllegalArgumentException.
        return Enum.valueOf((Class<Enum>) (Class<?>) loadEnumClass(enumClass), value);
    }

    public static Class<? extends Enum<?>> loadEnumClass(String enumClass) {
        try {
            // The unchecked cast doesn't verify that the class is an enum.
            return (Class<? extends Enum<?>>) Class.forName(enumClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLocalizedName(Context context, Enum selected) {
        String key = getResourceKey(selected);
        Resources res = context.getResources();
        // getIdentifier returns 0 when no string resource has that name, which skips straight to
        // the fallback.
        int resId = res.getIdentifier(key, "string", context.getPackageName());
        if (resId != 0) {
            try {
                return res.getString(resId);
            } catch (Resources.NotFoundException e) {
                AppLogger.warnWithException(TAG, "Resource not found", e);
            }

        }
        AppLogger.warn(TAG, "Untranslated String: " + getResourceKey(selected));
        return selected.name();
    }

    private static String getResourceKey(Enum selected) {
        String key;
        if (selected == null || selected.name() == null) {
            AppLogger.error(TAG, "Got invalid entry at: " + selected);
            key = "option_unknown";
        } else {
            // For constant DARK of enum ThemeMode the key is option_thememode_dark. A constant
            // with its own class body belongs to an anonymous subclass, whose simple name is
            // empty, so its key is option__dark.
            key = "option_" + selected.getClass().getSimpleName().toLowerCase(java.util.Locale.ROOT) + "_" + selected.name().toLowerCase(java.util.Locale.ROOT);
        }
        return key;
    }

    private static boolean isHidden(Class<?> theEnumClass, Object entry, boolean onRoot) {
        try {
            // Annotations are read from the public static field named after the constant.
            boolean isExperimental = theEnumClass.getField(((Enum)entry).name()).isAnnotationPresent(Experimental.class);
            boolean isHidden = theEnumClass.getField(((Enum)entry).name()).isAnnotationPresent(Hidden.class);

            // Check for any @Env
            if (theEnumClass.getField(((Enum)entry).name()).isAnnotationPresent(Env.class)) {
                // Hidden unless one of the listed env types equals the current one, so an empty
                // list hides the constant in every environment.
                Env envAnnotation = theEnumClass.getField(((Enum)entry).name()).getAnnotation(Env.class);
                if (envAnnotation != null) {
                    boolean match = false;
                    for (KEnvType archEnv:envAnnotation.value()) {
                        if (archEnv == AppEnvironment.getEnvType()) {
                            match = true;
                            break;
                        }
                    }
                    if (!match) {
                        return true;
                    }
                }
            }

            // Check for @OnRoot
            if (theEnumClass.getField(((Enum)entry).name()).isAnnotationPresent(OnRoot.class)) {
                OnRoot onRootAnnotation =  theEnumClass.getField(((Enum)entry).name()).getAnnotation(OnRoot.class);
                // A mismatch in either direction hides the constant: @OnRoot(true) is shown only
                // when onRoot is true, and @OnRoot(false) only when it is false.
                if (onRootAnnotation.value() != onRoot) {
                    return true;
                }
            }
            // The @Env and @OnRoot checks above return first. After them, @Hidden always hides,
            // and @Experimental hides unless the build enables experimental features.
            return isHidden || ( isExperimental && !BuildEnv.isExperimentalEnabled());
        } catch (Exception ex) {
            // If a reflection lookup fails, the error is logged and the constant counts as
            // visible.
            AppLogger.error(TAG, "Cannot check annotations: " + ex.getMessage());
        }
        return false;
    }

}
