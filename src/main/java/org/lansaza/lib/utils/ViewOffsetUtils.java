/*
 * Sums a view's left or top position with those of each ancestor up to, but not including, the
 * root view. Ancestor scroll and translation aren't applied, so the result comes from layout
 * positions only.
 */
package org.lansaza.lib.utils;

import android.view.View;

import androidx.annotation.NonNull;

public class ViewOffsetUtils {

    public static int getLeftOffset(@NonNull View view) {
        if (view.getParent() == null || view.getParent() == view.getRootView()) {
            return view.getLeft();
        }
        return view.getLeft() + getLeftOffset((View) view.getParent());
    }

    public static int getTopOffset(@NonNull View view) {
        if (view.getParent() == null || view.getParent() == view.getRootView()) {
            return view.getTop();
        }
        return view.getTop() + getTopOffset((View) view.getParent());
    }
}
