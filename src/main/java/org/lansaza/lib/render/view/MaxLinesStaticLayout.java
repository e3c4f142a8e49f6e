package org.lansaza.lib.render.view;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

import org.lansaza.lib.KLog;

/**
 * Builds a StaticLayout through a non-public 13-argument constructor that takes a line limit.
 */
public class MaxLinesStaticLayout {

    private static final String tag = KLog.makeLogTag(MaxLinesStaticLayout.class);

    /**
     * Null when the lookup failed; the lookup is never retried.
     */
    private static Constructor<StaticLayout> maxLinesConstructor;

    private static Object textDirection;
    private static boolean initialized;
    /**
     * One argument array is shared by every call, so create and initReflection are both
     * synchronized on the class.
     */
    private static Object[] constructorArgs;

    /**
     * Creates a StaticLayout with max lines support through the hidden constructor.
     *
     * @param source          The styled text to layout.
     * @param bufstart        The index of the start of the text.
     * @param bufend          The index + 1 of the end of the text.
     * @param paint           The base paint used for layout.
     * @param outerwidth      The width available for layout.
     * @param align           The alignment of the layout.
     * @param spacingmult     The value to be multiplied by the line height.
     * @param spacingadd      The value to be added to the line height.
     * @param includepad      Whether to include padding.
     * @param ellipsize       Whether to ellipsize and how.
     * @param ellipsizedWidth The width available for ellipsize.
     * @param maxLines        The maximum number of lines to display.
     */
    synchronized public static StaticLayout create(
            CharSequence source,
            int bufstart,
            int bufend,
            TextPaint paint,
            int outerwidth,
            Layout.Alignment align,
            float spacingmult,
            float spacingadd,
            boolean includepad,
            TextUtils.TruncateAt ellipsize,
            int ellipsizedWidth,
            int maxLines
    ) {
        // If the lookup failed, constructorArgs is still null here, and the resulting
        // NullPointerException is rethrown as IllegalStateException.
        initReflection();
        try {
            // Initialize the parameters for constructor
            constructorArgs[0] = source;
            constructorArgs[1] = bufstart;
            constructorArgs[2] = bufend;
            constructorArgs[3] = paint;
            constructorArgs[4] = outerwidth;
            constructorArgs[5] = align;
            // Text direction is always first-strong with a left-to-right fallback.
            constructorArgs[6] = textDirection;
            constructorArgs[7] = spacingmult;
            constructorArgs[8] = spacingadd;
            constructorArgs[9] = includepad;
            constructorArgs[10] = ellipsize;
            constructorArgs[11] = ellipsizedWidth;
            constructorArgs[12] = maxLines;
            return maxLinesConstructor.newInstance(constructorArgs);
        } catch (Exception e) {
            // Any failure from the reflective call, including one thrown by the constructor,
            // reaches callers as IllegalStateException.
            throw new IllegalStateException("Error creating StaticLayout with max lines: " + e);
        }
    }

    synchronized public static void initReflection() {
        if (initialized) {
            return;
        }
        try {
            textDirection = TextDirectionHeuristics.FIRSTSTRONG_LTR;

            Class<StaticLayout> clz = StaticLayout.class;

            // Parameters signature
            final Class<?>[] signature = {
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
                    int.class
            };

            maxLinesConstructor = clz.getDeclaredConstructor(signature);
            maxLinesConstructor.setAccessible(true);


            constructorArgs = new Object[signature.length];

        } catch (NoSuchMethodException e) {
            KLog.warn(tag, "StaticLayout constructor with max lines not found.", e);
        } finally {
            // Set in finally, so a missing constructor is only logged once and later calls skip
            // the lookup.
            initialized = true;
        }
    }
}
