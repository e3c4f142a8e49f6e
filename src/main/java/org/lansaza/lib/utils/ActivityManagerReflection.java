/*
 * Starts activities through hidden platform classes found by reflection, and falls back to
 * Context.startActivity. The class lookups run once when the class loads and yield null if a class
 * is absent. The constructor then fetches the default activity manager object and a startActivity
 * method with one exact ten-parameter signature. startIntent takes the reflective path only when
 * both were found.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lansaza.lib.KLog;

public class ActivityManagerReflection {

    private static final String logTag = KLog.makeLogTag(ActivityManagerReflection.class);

    private static final Class<?> activityManagerNativeClass = loadClass("android.app.ActivityManagerNative");
    private static final Class<?> activityManagerClass = loadClass("android.app.IActivityManager");

    private Object activityManager;
    private Method startActivityMethod;

    public ActivityManagerReflection() {
        Method getDefaultMethod = findMethod(activityManagerNativeClass, "getDefault");
        try {
            if (getDefaultMethod != null) {
                // getDefault is static, so the receiver passed to invoke is ignored. A failure
                // leaves activityManager null, and isAvailable then reports false.
                activityManager = getDefaultMethod.invoke(activityManagerNativeClass);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            KLog.error(logTag, "Unable to get sActivityManagerNative", e);
        }
        startActivityMethod = findMethod(activityManagerClass, "startActivity",
                loadClass("android.app.IApplicationThread"),
                String.class,
                Intent.class,
                String.class,
                IBinder.class,
                String.class,
                int.class,
                int.class,
                loadClass("android.app.ProfilerInfo"),
                Bundle.class
        );
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns null for a null class or a missing method, so a missing method is logged rather than
     * thrown.
     */
    private static Method findMethod(Class clazz, String method, Class<?>... params) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getMethod(method, params);
        } catch (NoSuchMethodException e) {
            KLog.warning(logTag, "Method " + method + "@" + clazz.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public boolean isAvailable() {
        return activityManager != null && startActivityMethod != null;
    }

    public int startIntent(Intent intent, Context context) {
        if (activityManager != null && startActivityMethod != null) {
            try {
                // Arguments fill the ten parameters by position, and only the intent and its MIME
                // type are non-null. On success the call's int result is returned and context is
                // not used. If the call throws, the stack trace is printed and the code falls
                // through to context.startActivity, which returns 0.
                return (int) startActivityMethod.invoke(activityManager, null, null,
                        intent, intent.getType(), null, null, 0, 0, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        context.startActivity(intent);
        return 0;
    }

}
