package org.lansaza.lib.tasker;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

/**
 * Class for managing our "Bundle" extra information that is passed between plug-in and host
 * (Tasker).
 */
public final class PluginBundleManager
{
    /**
     * Log tag shared by every warning below, so a rejected bundle can be traced to the key that
     * failed.
     */
    private static final String TAG = KLog.makeLogTag(PluginBundleManager.class);

    /**
     * All members are static; throwing here also blocks creating an instance through reflection.
     */
    private PluginBundleManager()
    {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }

    /**
     * Method to verify the content of the bundle are correct.
     *
     * @param bundle bundle to verify, may be null.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isValidPresetBundle(Bundle bundle)
    {
        // A null bundle is rejected without a warning; every other rejection logs the key that
        // failed.
        if (null == bundle)
        {
            return false;
        }

        // make sure all expected keys exist in the bundle
        if (!bundle.containsKey("org.lansaza.tasker.PRESET"))
        {
            KLog.w(TAG, String.format("bundle must contain extra %s", "org.lansaza.tasker.PRESET")); //$NON-NLS-1$
            return false;
        }

        // Only the presence of the widget id is checked, not its type or value.
        if (!bundle.containsKey("org.lansaza.tasker.WIDGET_ID"))
        {
            KLog.w(TAG, String.format("bundle must contain extra %s", "org.lansaza.tasker.WIDGET_ID")); //$NON-NLS-1$
            return false;
        }

        if (!bundle.containsKey("org.lansaza.tasker.extra.INT_VERSION_CODE"))
        {
            KLog.w(TAG, String.format("bundle must contain %s", "org.lansaza.tasker.extra.INT_VERSION_CODE")); //$NON-NLS-1$
            return false;
        }

        // is the preset name is empty ?
        if (TextUtils.isEmpty(bundle.getString("org.lansaza.tasker.PRESET")))
        {
            KLog.w(TAG, "bundle extra appears to be null or empty."); //$NON-NLS-1$
            return false;
        }

        // is the expected bundle_ extra the correct type ?
        if (bundle.getInt("org.lansaza.tasker.extra.INT_VERSION_CODE", 0) !=
                bundle.getInt("org.lansaza.tasker.extra.INT_VERSION_CODE", 1))
        {
            // getInt returns the stored value only when an int is stored under the key; otherwise
            // it returns the default. The two calls then return 0 and 1, so a mismatch means the
            // value is not an int.
            KLog.w(TAG, String
                    .format("bundle extra %s appears to be the wrong type. It must be an int", "org.lansaza.tasker.extra.INT_VERSION_CODE")); //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Method to verify the content of the bundle are correct.
     *
     * @param bundle bundle to verify, may be null.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isValidVariableBundle(Bundle bundle)
    {
        // The preset key is checked before anything else, so a bundle that holds both preset and
        // variable keys is never treated as a variable bundle.
        if (null == bundle)
        {
            return false;
        }

        // a preset bundle is not a variable bundle
        if (bundle.containsKey("org.lansaza.tasker.PRESET"))
        {
            return false;
        }

        // make sure all expected keys exist in the bundle
        if (!bundle.containsKey("org.lansaza.tasker.VAR_NAME"))
        {
            KLog.w(TAG, String.format("bundle must contain extra %s", "org.lansaza.tasker.VAR_NAME")); //$NON-NLS-1$
            return false;
        }

        // Only presence is required here: unlike the preset name, an empty or null variable value
        // still passes.
        if (!bundle.containsKey("org.lansaza.tasker.VAR_VALUE"))
        {
            KLog.w(TAG, String.format("bundle must contain extra %s", "org.lansaza.tasker.VAR_VALUE")); //$NON-NLS-1$
            return false;
        }

        if (!bundle.containsKey("org.lansaza.tasker.extra.INT_VERSION_CODE"))
        {
            KLog.w(TAG, String.format("bundle must contain %s", "org.lansaza.tasker.extra.INT_VERSION_CODE")); //$NON-NLS-1$
            return false;
        }

        // is the expected bundle_ extra the correct type ?
        if (bundle.getInt("org.lansaza.tasker.extra.INT_VERSION_CODE", 0) !=
                bundle.getInt("org.lansaza.tasker.extra.INT_VERSION_CODE", 1))
        {
            KLog.w(TAG, String
                    .format("bundle extra %s appears to be the wrong type. It must be an int", "org.lansaza.tasker.extra.INT_VERSION_CODE")); //$NON-NLS-1$
            return false;
        }

        return true;
    }

    /**
     * Create the variable bundle. This will return a new Bundle containing a variable name and value
     * to be passed to Tasker.
     *
     * @param context Application context.
     * @param name    Variable name.
     * @param value   Variable value.
     * @return A valid Tasker variable bundle.
     */
    public static Bundle createVariableBundle(final Context context, final String name, final String value)
    {
        final Bundle result = new Bundle();

        // The version code is stored as an int so that the type check in both validators passes.
        result.putInt("org.lansaza.tasker.extra.INT_VERSION_CODE", KEnv.getAppVersionCode(context));
        result.putString("org.lansaza.tasker.VAR_NAME", name);
        result.putString("org.lansaza.tasker.VAR_VALUE", value);
        // lets Tasker replace variables in both the name and the value
        result.putString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS",
                String.format("%s %s", "org.lansaza.tasker.VAR_NAME", "org.lansaza.tasker.VAR_VALUE"));

        // Passes isValidVariableBundle even when name or value is null, because putString still
        // creates the key.
        return result;
    }

    /**
     * Create the preset bundle. This will return a new Bundle containing a predefined preset.
     *
     * @param context  Application context.
     * @param preset   Preset file
     * @param widgetId Widget id
     * @return A valid Tasker preset bundle.
     */
    public static Bundle createPresetBundle(final Context context, final String preset, final int widgetId)
    {
        final Bundle result = new Bundle();

        // A null or empty preset here yields a bundle that isValidPresetBundle rejects.
        result.putInt("org.lansaza.tasker.extra.INT_VERSION_CODE", KEnv.getAppVersionCode(context));
        result.putString("org.lansaza.tasker.PRESET", preset);
        result.putInt("org.lansaza.tasker.WIDGET_ID", widgetId);
        return result;
    }

}
