/*
 * LinearLayout that holds the preview option views and routes their changes to one
 * PreviewListener. As each child is added, onChildViewAdded hides the options the current
 * environment or build cannot use and subscribes the visible toggles. Toggle changes then arrive
 * in onToggled and are forwarded as key, checked state and label. setOptionsCallbacks gives the
 * same listener to the screen count, background and ratio options, which call it directly.
 * updateBgOption, updateScreenOption and setToggleChecked push outside state into the children.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import org.lansaza.config.BuildEnv;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.R;
import org.lansaza.lib.options.PreviewBg;

public class PreviewOptionsBar extends LinearLayout implements ViewGroup.OnHierarchyChangeListener, PreviewToggleOption.OnToggleListener {

    private PreviewListener optionsCallbacks;

    public PreviewOptionsBar(Context context) {
        this(context, null);
    }

    public PreviewOptionsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewOptionsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered in the constructor so that children added later, including inflated ones,
        // each pass through onChildViewAdded.
        setOnHierarchyChangeListener(this);
    }

    @Override
    public void onToggled(PreviewToggleOption toggle, boolean checked) {
        if (optionsCallbacks != null) {
            optionsCallbacks.onOptionChanged(toggle.getKey(), checked, toggle.getText());
        }
    }

    public void updateBgOption(@NonNull PreviewBg bg, boolean enabled) {
        PreviewBgOption option = this.findViewById(R.id.screen_bg);
        if (option != null) {
            option.setPreviewBg(bg);
            // This visibility overrides the choice that onChildViewAdded made from
            // hasTransparentBg.
            option.setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    /**
     * The three X values go to setScreenCount and the three Y values go to setScreenSize.
     */
    public void updateScreenOption(int pageX, int countX, int unusedX, int pageY, int countY, int unusedY) {
        PreviewScreenOption option = this.findViewById(R.id.screen_count);
        if (option != null) {
            option.setScreenCount(pageX, countX, unusedX);
            option.setScreenSize(pageY, countY, unusedY);
        }
        invalidate();
    }

    public void setToggleChecked(String key, boolean checked) {
        // Only direct children are searched, and every toggle with a matching key is updated, so
        // duplicate keys all change.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof PreviewToggleOption) {
                PreviewToggleOption toggle = (PreviewToggleOption) child;
                if (toggle.getKey().equals(key)) {
                    toggle.setChecked(checked);
                }
            }
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {

        // Hide the options the current environment does not support
        if (child.getId() == R.id.screen_bg) {
            // screen_bg is checked apart from the else-if chain below and can be set visible here;
            // the chain only ever hides views.
            child.setVisibility(ApiUtils.getEnv().hasTransparentBg() ? VISIBLE :GONE);
        }
        if (child.getId() == R.id.toggle_gyro && !ApiUtils.getEnv().hasGyroscope()) {
            child.setVisibility(GONE);
        } else if (child.getId() == R.id.screen_count && !ApiUtils.getEnv().hasVariableScreenCount()) {
            child.setVisibility(GONE);
        } else if (child.getId() == R.id.screen_ratio && !ApiUtils.getEnv().hasVariableScreenRatio()) {
            child.setVisibility(GONE);
        } else if (child.getId() == R.id.toggle_ambient && !BuildEnv.isWatch()) {
            child.setVisibility(GONE);
        } else if (child.getId() == R.id.toggle_circle_mask && !BuildEnv.isWatch()) {
            child.setVisibility(GONE);
        }
        // Hidden toggles get no listener, so they never report through onToggled, even if they are
        // made visible later.
        if (child.getVisibility()== VISIBLE && child instanceof PreviewToggleOption) {
            ((PreviewToggleOption)child).setListener(this);
        }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {

    }

    /**
     * Call this after the children exist: findViewById returns null before that, and missing views
     * are skipped silently. Toggles need no handoff because onToggled reads this field on each
     * call.
     */
    public void setOptionsCallbacks(PreviewListener optionsCallbacks) {
        this.optionsCallbacks = optionsCallbacks;
        PreviewScreenOption option = this.findViewById(R.id.screen_count);
        if (option != null) {
            option.setOptionsCallbacks(this.optionsCallbacks);
        }
        PreviewBgOption bgOption = this.findViewById(R.id.screen_bg);
        if (bgOption != null) {
            bgOption.setOptionsCallbacks(this.optionsCallbacks);
        }
        PreviewRatioOption ratioOption = this.findViewById(R.id.screen_ratio);
        if (ratioOption != null) {
            ratioOption.setOptionsCallbacks(this.optionsCallbacks);
        }
    }
}
