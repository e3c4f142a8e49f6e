/*
 * Starts activities by calling the system activity manager's start method through reflection, and
 * falls back to Context.startActivity when that is not possible. The constructor looks up the
 * activity manager object and picks the start method whose signature matches the running SDK
 * level. isAvailable reports whether both lookups worked. startActivityFromIntent then invokes
 * that method with an argument list shaped by its parameter count, so the reflective path is taken
 * only when both constructor lookups succeeded.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lansaza.lib.AppLogger;

public class ActivityLauncher {
    /**
     * Result codes from 4 down to -6. Within this class only START_CODE_0 is returned by name,
     * from the fallback path; the reflective path returns whatever integer the invoked method
     * yields.
     */
    public static final int START_CODE_4 = 4;
    public static final int START_CODE_3 = 3;
    public static final int START_CODE_2 = 2;
    public static final int START_CODE_1=1;
    public static final int START_CODE_0 = 0;
    public static final int START_CODE_NEG_1=-1;
    public static final int START_CODE_NEG_2=-2;
    public static final int START_CODE_NEG_3=-3;
    public static final int START_CODE_NEG_4=-4;
    public static final int START_CODE_NEG_5=-5;
    public static final int START_CODE_NEG_6=-6;

    private final static String LOG_TAG = AppLogger.tagFor(ActivityLauncher.class);

    /**
     * Both classes resolve to null when they are absent on the device. findMethod then returns
     * null and the matching field stays unset.
     */
    private static final Class<?> ACTIVITY_MANAGER_NATIVE_CLASS = loadClass("android.app.ActivityManagerNative");
    private static final Class<?> ACTIVITY_MANAGER_CLASS = loadClass("android.app.IActivityManager");
    private Object activityManager;
    private Method startActivityMethod;

    public ActivityLauncher() {
        Method getDefaultMethod = findMethod(ACTIVITY_MANAGER_NATIVE_CLASS, "getDefault");
        if (getDefaultMethod != null) {
            try {
                // getDefault is static, so reflection ignores the receiver argument. A failure
                // here leaves activityManager null, which disables the reflective start.
                activityManager = getDefaultMethod.invoke(ACTIVITY_MANAGER_NATIVE_CLASS);
            } catch (IllegalAccessException|InvocationTargetException e) {
                AppLogger.warnWithException(LOG_TAG, "Unable to get sActivityManagerNative", e);
            }
        }
        // Newer releases expose startActivityWithFeature, which takes an extra String argument
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            startActivityMethod = findMethod(ACTIVITY_MANAGER_CLASS, "startActivity",
                    loadClass("android.app.IApplicationThread"), String.class, Intent.class, String.class, IBinder.class, String.class,
                    int.class, int.class, loadClass("android.app.ProfilerInfo"), Bundle.class);
        } else {
            startActivityMethod = findMethod(ACTIVITY_MANAGER_CLASS, "startActivityWithFeature",
                    loadClass("android.app.IApplicationThread"), String.class, String.class, Intent.class, String.class, IBinder.class, String.class,
                    int.class, int.class, loadClass("android.app.ProfilerInfo"), Bundle.class);
        }
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Method findMethod(Class cls, String name, Class<?>... types) {
        if (cls == null) {
            return null;
        }
        try {
            return cls.getMethod(name, types);
        }
        catch ( NoSuchMethodException e ) {
            AppLogger.warn(LOG_TAG, "Method NOT FOUND " + name + "@" + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public boolean isAvailable() {
        return activityManager !=null && startActivityMethod !=null;
    }

    /**
     Start the Activity described by the given intent through the activity manager,
     falling back to Context.startActivity when that is not possible
     */
    public int startActivityFromIntent(Intent intent, Context context) {
        int tempInt = 0;

        if (activityManager != null && startActivityMethod != null && intent != null) {
            try {
                // Eleven parameters identify startActivityWithFeature, which takes an extra null
                // feature argument after the package name; the ten-parameter form is
                // startActivity. The other values are a null caller, the intent's MIME type, a
                // null result target and who, request code 0, flags 0, and null profiler info and
                // options.
                if (startActivityMethod.getParameterTypes().length == 11) {
                    tempInt = (Integer)startActivityMethod.invoke(activityManager, null, context.getPackageName(), null, intent, intent.getType(), null, null, tempInt, 0, null, null);
                } else {
                    tempInt = (Integer)startActivityMethod.invoke(activityManager, null, context.getPackageName(), intent, intent.getType(), null, null, tempInt, 0, null, null);
                }
                return tempInt;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        context.startActivity(intent);
        return START_CODE_0;
    }

}
