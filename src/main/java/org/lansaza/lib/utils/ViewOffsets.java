package org.lansaza.lib.utils;

import android.view.View;

import androidx.annotation.NonNull;

public class ViewOffsets {

    /**
     * Gets the absolute Left X position on the screen for the specified view using the view and its parent properties.
     */
    public static int getAbsoluteLeft(@NonNull View view) {
        // Sums getLeft up the parent chain and stops once the parent is the root view, so the
        // root's own position is not added. Translation and scroll offsets are not included.
        if (view.getParent() != null && view.getParent() != view.getRootView()) {
            return view.getLeft() + getAbsoluteLeft((View) view.getParent());
        } else {
            return view.getLeft();
        }
    }

    /**
     * Gets the absolute Top Y position on the screen for the specified view using the view and its parent properties.
     */
    public static int getAbsoluteTop(@NonNull View view) {
        // Same walk as getAbsoluteLeft, using getTop.
        if (view.getParent() != null && view.getParent() != view.getRootView()) {
            return view.getTop() + getAbsoluteTop((View) view.getParent());
        } else {
            return view.getTop();
        }
    }
}
