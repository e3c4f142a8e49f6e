/*
 * Builds lists of enum constant names, either raw or localized, from an enum class given by its
 * fully qualified name, and looks up the localized label of a single constant. The class is loaded
 * by reflection, and each constant is filtered by isExcluded. That check reads the Env, OnRoot,
 * Hidden and Experimental annotations on the constant's field and compares them with the current
 * KEnv settings. Localized labels come from string resources whose keys getResourceKey derives
 * from the enum's simple name and the constant's name.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KLog;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.annotation.Hidden;
import org.lansaza.lib.annotation.OnRoot;

public class EnumHelper {

    private final static String logTag = KLog.makeLogTag(EnumHelper.class);

    /**
     * Private constructor, so the class is used only through its static helpers.
     */
    private EnumHelper() {

    }

    /**
     * Delegates with ignoreHidden false, so constants annotated OnRoot(true) are left out.
     */
    public static String[] getLocalizedNames(Context context, String enumName) {
        return getLocalizedNames(context, enumName, false);
    }

    /**
     * The cast is unchecked, so a class that is not an enum still comes back; an unknown name
     * prints the stack trace and returns null.
     */
    public static Class<? extends Enum<?>> getEnumClass(String enumName) {
        try {
            return (Class<? extends Enum<?>>) Class.forName(enumName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Constants are visited in declaration order and each one that passes isExcluded is cast to
     * EnumLocalizer, so the enum must implement that interface or a ClassCastException escapes. An
     * unknown class name gives an empty array, not null.
     */
    public static String[] getLocalizedNames(Context context, String enumName, boolean ignoreHidden) {
        try {
            ArrayList<String> names = new ArrayList<>();
            Class<?> c = Class.forName(enumName);
            Object[] items = c.getEnumConstants();
            for (Object item : items) {
                if (!isExcluded(c, item, ignoreHidden)) {
                    names.add(((EnumLocalizer) item).localize(context));
                }
            }
            return names.toArray(new String[names.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public static String[] getEnumNames(String enumName) {
        return getFilteredEnumNames(enumName, false);
    }

    /**
     * Same filtering as getLocalizedNames, but toString() is kept, which is the constant's name
     * unless the enum overrides it.
     */
    public static String[] getFilteredEnumNames(String enumName, boolean ignoreHidden) {
        try {
            ArrayList<String> names = new ArrayList<>();
            Class<?> c = Class.forName(enumName);
            Object[] items = c.getEnumConstants();
            for (Object item : items) {
                if (!isExcluded(c, item, ignoreHidden)) {
                    names.add(item.toString());
                }
            }
            return names.toArray(new String[names.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * ord is a declaration-order index, so ord 1 returns the second constant; an index outside
     * 0..count-1 throws.
     */
    public static Enum getEnumConstant(String enumName, int ord) {
        Class<? extends Enum<?>> enumClass = getEnumClass(enumName);
        Enum<?>[] constants = enumClass.getEnumConstants();
        return constants[ord];
    }

    public static String getLocalizedName(Context context, Enum enumConstant) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the app package has no string resource under the derived
        // key.
        int resId = res.getIdentifier(getResourceKey(enumConstant), "string",
                context.getPackageName());
        if (resId != 0) {
            try {
                return res.getString(resId);
            } catch (Resources.NotFoundException nfe) {
                KLog.warning(logTag, "Resource not found", nfe);
            }
        }
        KLog.info(logTag, "Untranslated String: " + getResourceKey(enumConstant));
        // Falls back to the constant's Java name, so a missing translation still gives a readable
        // label.
        return enumConstant.name();
    }

    /**
     * Builds the resource key from the declaring enum's simple name and the constant name, both
     * lower-cased with Locale.ROOT so the result does not depend on the device locale. A constant
     * FAST_SCROLL of an enum ScrollMode gives "option_scrollmode_fast_scroll", and a null constant
     * gives "option_unknown".
     */
    private static String getResourceKey(Enum enumConstant) {
        if (enumConstant == null
                || enumConstant.getClass() == null
                || enumConstant.name() == null) {
            KLog.debug(logTag, "Got invalid entry at: " + enumConstant);
            return "option_unknown";
        }
        return "option_" + enumConstant.getDeclaringClass().getSimpleName().toLowerCase(Locale.ROOT) + "_" +
                enumConstant.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Each constant is looked up as a public field of the same name, and its annotations decide
     * the result. An Env list that does not contain the current environment type excludes it
     * first. Next, an OnRoot value that differs from ignoreHidden excludes it. Last, Hidden
     * excludes it, and so does Experimental while experimental features are off.
     */
    private static boolean isExcluded(Class<?> c, Object item, boolean ignoreHidden) {
        try {
            boolean experimental = c.getField(((Enum) item).name()).isAnnotationPresent(Experimental.class);
            boolean hidden = c.getField(((Enum)item).name()).isAnnotationPresent(Hidden.class);
            if (c.getField(((Enum) item).name()).isAnnotationPresent(Env.class)) {
                Env env = c.getField(((Enum) item).name()).getAnnotation(Env.class);
                boolean developer = false;
                if (env != null) {
                    for (KEnvType envType : env.value()) {
                        if (envType == KEnv.getEnvType()) {
                            developer = true;
                            break;
                        }
                    }
                    if (!developer) {
                        return true;
                    }
                }
            }
            if (c.getField(((Enum) item).name()).isAnnotationPresent(OnRoot.class)) {
                boolean root = c.getField(((Enum) item).name()).getAnnotation(OnRoot.class).value();
                // Example: OnRoot(true) with ignoreHidden false gives true != false, so the
                // constant is excluded; with ignoreHidden true it passes this check.
                if (root != ignoreHidden) {
                    return true;
                }
            }

            // Hidden excludes a constant whatever ignoreHidden is, because ignoreHidden is
            // compared only against OnRoot.
            return hidden || (experimental && !KEnv.isExperimentalEnabled());
        } catch (Exception e) {
            KLog.debug(logTag, "Cannot check annotations: "+e.getMessage());
            // When a field lookup or annotation read throws, the constant is kept, not dropped.
            return false;
        }
    }
}
