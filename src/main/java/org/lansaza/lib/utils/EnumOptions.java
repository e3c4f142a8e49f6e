/*
 * Loads enum classes by fully qualified name through reflection and turns their constants into
 * label or name arrays for option lists, dropping constants that annotations hide for the current
 * build, environment or root mode. isHidden reads the annotations on each constant's field, and
 * the label path casts each constant to Labeled to get a context-dependent label. Other helpers
 * look up a constant by ordinal or by name. getLocalizedLabel resolves a string resource named
 * after the enum type and constant, and falls back to the constant's name.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.Logger;
import org.lansaza.lib.annotation.Debug;
import org.lansaza.lib.annotation.Env;
import org.lansaza.lib.annotation.Experimental;
import org.lansaza.lib.annotation.OnRoot;
import org.lansaza.lib.serialization.Labeled;

import app.marker.RuntimeRetainedMarker;

public class EnumOptions {

    private static final String TAG = Logger.getTag(EnumOptions.class);

    private EnumOptions() {
    }

    public static String[] getLabels(Context context, String name) {
        return getLabelsFiltered(context, name, false);
    }

    /**
     * An unknown class name is printed and yields an empty array; each shown constant is cast to
     * Labeled to get its label.
     */
    public static String[] getLabelsFiltered(Context context, String name, boolean onRoot) {
        try {
            ArrayList<String> names = new ArrayList<>();
            Class<?> klass = Class.forName(name);
            for (Object enumObj : klass.getEnumConstants()) {
                if (!isHidden(klass, enumObj, onRoot)) {
                    names.add(((Labeled) enumObj).label(context));
                }
            }
            return names.toArray(new String[names.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    public static String[] getNames(String name) {
        return getNamesFiltered(name, false);
    }

    /**
     * Uses the same filter as getLabelsFiltered but takes each constant's toString, so for the
     * same class and onRoot flag the two arrays line up index for index.
     */
    public static String[] getNamesFiltered(String name, boolean onRoot) {
        try {
            ArrayList<String> names = new ArrayList<>();
            Class<?> klass = Class.forName(name);
            for (Object enumObj : klass.getEnumConstants()) {
                if (!isHidden(klass, enumObj, onRoot)) {
                    names.add(enumObj.toString());
                }
            }
            return names.toArray(new String[names.size()]);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    /**
     * The ordinal counts over all constants, hidden ones included, so it follows declaration order
     * and not the index in the filtered arrays.
     */
    public static Enum getEnumConstant(String name, int ordinal) {
        return loadEnumClass(name).getEnumConstants()[ordinal];
    }

    public static Enum valueOf(String name, String value) {
        return Enum.valueOf((Class) loadEnumClass(name), value);
    }

    /**
     * An unknown name is printed and returns null to getEnumConstant and valueOf.
     */
    public static Class<? extends Enum<?>> loadEnumClass(String name) {
        try {
            return (Class<? extends Enum<?>>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getLocalizedLabel(Context context, Enum value) {
        final Resources resources = context.getResources();
        final String name = context.getPackageName();

        // getIdentifier gives 0 when the app package has no string of that name, so the lookup
        // falls through to the warning and the constant's name.
        int resId = resources.getIdentifier(getResourceKey(value), "string", name);
        if (resId != 0) {
            try {
                return resources.getString(resId);
            } catch (Resources.NotFoundException e) {
                Logger.error(TAG, "Resource not found", e);
            }
        }

        Logger.warn(TAG, "Untranslated String: " + getResourceKey(value));
        return value.name();
    }

    private static String getResourceKey(Enum e) {
        if (e != null && e.name() != null) {
            // The key joins option_, the lowercased simple class name and the lowercased constant
            // name; e.g. constant FAST_MODE of enum Speed gives option_speed_fast_mode.
            return "option_" + e.getClass().getSimpleName().toLowerCase(Locale.ROOT) + "_" + e.name().toLowerCase(Locale.ROOT);
        } else {
            Logger.debug(TAG, "Got invalid entry at: " + e);
            return "option_unknown";
        }
    }

    /**
     * Reads annotations from the constant's public field. Env hides the constant unless it lists
     * the current environment type, and OnRoot hides it unless its value equals onRoot. Otherwise
     * it is hidden when marked with RuntimeRetainedMarker, with Debug outside debug mode, or with
     * Experimental while experimental features are off. A reflection failure leaves the constant
     * shown.
     */
    private static boolean isHidden(Class<?> klass, Object enumObj, boolean onRoot) {
        try {
            boolean experimental = klass.getField(((Enum)enumObj).name()).isAnnotationPresent(Experimental.class);
            boolean debug = klass.getField(((Enum)enumObj).name()).isAnnotationPresent(Debug.class);
            boolean hidden = klass.getField(((Enum)enumObj).name()).isAnnotationPresent(RuntimeRetainedMarker.class);
            if (klass.getField(((Enum)enumObj).name()).isAnnotationPresent(Env.class)) {
                Env env = klass.getField(((Enum)enumObj).name()).getAnnotation(Env.class);
                if (env != null) {
                    boolean envMatches = false;
                    for (KEnvType envType: env.value()) {
                        if (envType == ApiUtils.getCurrentEnvType()) {
                            envMatches = true;
                            break;
                        }
                    }
                    if (!envMatches) {
                        return true;
                    }
                }
            }
            if (klass.getField(((Enum)enumObj).name()).isAnnotationPresent(OnRoot.class)){
                OnRoot ann = klass.getField(((Enum)enumObj).name()).getAnnotation(OnRoot.class);
                // Constants without OnRoot show for either onRoot value; annotated ones show only
                // where the value matches.
                if (ann.value() != onRoot) {
                    return true;
                }
            }
            return hidden || (debug && !BuildEnv.isDebugMode()) || (experimental && !BuildEnv.isExperimentalEnabled());
        } catch (Exception e) {
            Logger.debug(TAG, "Cannot check annotations: "+e.getMessage());
            return false;
        }
    }
}
