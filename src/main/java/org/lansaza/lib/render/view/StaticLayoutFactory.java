/*
 * Builds StaticLayout instances through a 13-argument StaticLayout constructor found by
 * reflection, which takes a text direction, ellipsizing and a maximum line count. initReflection
 * looks the constructor up only once. createStaticLayout then fills one shared static argument
 * array and invokes the constructor, and isStaticLayoutAvailable tells callers whether the lookup
 * succeeded. createStaticLayout and initReflection are synchronized on the class because that
 * array is reused on every call.
 */
package org.lansaza.lib.render.view;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

import org.lansaza.lib.AppLogger;

public class StaticLayoutFactory {
    private final static String TAG = AppLogger.tagFor(StaticLayoutFactory.class);

    private static Constructor<StaticLayout> staticLayoutConstructor;
    private static Object[] constructorArgs;
    private static boolean initialized;
    private static Object textDirection;

    public synchronized static StaticLayout createStaticLayout(
            final CharSequence text,
            int start,
            int end,
            final TextPaint textPaint,
            int width,
            final Layout.Alignment alignment,
            float spacingAdd,
            float spacingMult,
            boolean includePad,
            final TextUtils.TruncateAt ellipsize,
            int ellipsizedWidth,
            int maxLines) {
        initReflection();
        try {
            constructorArgs[0] = text;
            constructorArgs[1] = start;
            constructorArgs[2] = end;
            constructorArgs[3] = textPaint;
            constructorArgs[4] = width;
            constructorArgs[5] = alignment;
            constructorArgs[6] = textDirection;
            // The method takes spacingAdd before spacingMult, but the constructor expects the
            // multiplier first, so the two are swapped here.
            constructorArgs[7] = spacingMult;
            constructorArgs[8] = spacingAdd;
            constructorArgs[9] = includePad;
            constructorArgs[10] = ellipsize;
            constructorArgs[11] = ellipsizedWidth;
            constructorArgs[12] = maxLines;
            // If the lookup failed, constructorArgs is null and the first assignment throws; any
            // failure, including one raised inside the constructor, is rethrown as
            // IllegalStateException.
            return staticLayoutConstructor.newInstance(constructorArgs);
        } catch (Exception e) {
            throw new IllegalStateException("Error creating StaticLayout with max lines: " + e);
        }
    }

    public synchronized static void initReflection() {
        if (initialized) {
            return;
        }
        try {
            // The first strong character decides the direction, defaulting to left-to-right when
            // there is none.
            textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;
            staticLayoutConstructor = StaticLayout.class.getDeclaredConstructor(
                    CharSequence.class,
                    int.class,
                    int.class,
                    TextPaint.class,
                    int.class,
                    Layout.Alignment.class,
                    TextDirectionHeuristic.class,
                    float.class,
                    float.class,
                    boolean.class,
                    TextUtils.TruncateAt.class,
                    int.class,
                    int.class);
            // Allows the constructor to be invoked even if it is not public.
            staticLayoutConstructor.setAccessible(true);
            constructorArgs = new Object[13];
        } catch (NoSuchMethodException e) {
            AppLogger.errorWithException(TAG, "StaticLayout constructor with max lines not found.", e);
        } finally {
            // Set even when the lookup fails, so a missing constructor is logged once and not
            // searched for again; staticLayoutConstructor then stays null.
            initialized = true;
        }
    }

    public static boolean isStaticLayoutAvailable() {
        initReflection();
        return staticLayoutConstructor != null;
    }
}
