/*
 * An image view that works as a two-state toggle, showing either an "on" or an "off" icon and
 * reporting each state change to one listener. The constructor reads the texts, key and icon names
 * from XML attributes, builds tinted icons from those names, then shows the icon for the starting
 * unchecked state. Clicks go through toggle into setChecked, which alone changes the flag and
 * triggers notifyChanged.
 */
package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mikepenz.iconics.IconicsDrawable;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.ThemeUtils;

public class PreviewToggleOption extends AppCompatImageView {

    public interface OnToggleListener {
        void onToggled(PreviewToggleOption iv, boolean checked);
    }

    private OnToggleListener listener;

    private boolean checked = false;

    private IconicsDrawable iconOn, iconOff;

    private String textOn, textOff;

    private String key;

    public PreviewToggleOption(Context context) {
        this(context, null);
    }

    public PreviewToggleOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewToggleOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Makes the view take taps so that performClick, and with it toggle, runs.
        setClickable(true);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.PreviewToggleOption, 0, 0);

        try {
            this.textOn = a.getString(R.styleable.PreviewToggleOption_optionTextOn);
            this.textOff = a.getString(R.styleable.PreviewToggleOption_optionTextOff);
            this.key = a.getString(R.styleable.PreviewToggleOption_optionKey);
            ThemeUtils dh = ThemeUtils.INSTANCE;
            this.iconOn = dh.createIconFromName(
                    a.getString(R.styleable.PreviewToggleOption_optionIconOn),
                    getContext(),
                    android.R.attr.textColorPrimaryInverse);
            this.iconOn.color(dh.getColor(getContext(), R.color.kustom_light_primary_text_inverted));
            this.iconOff = dh.createIconFromName(
                    a.getString(R.styleable.PreviewToggleOption_optionIconOff),
                    getContext(),
                    android.R.attr.textColorSecondaryInverse);
            this.iconOff.color(dh.getColor(getContext(), R.color.kustom_light_secondary_text_inverted));
        } finally {
            // Recycled in finally so the TypedArray is released even if building an icon throws.
            a.recycle();
        }

        // checked is still false here, so this shows iconOff if it was built.
        updateIcon();
    }

    private void updateIcon() {
        // A checked view with no iconOn falls through to iconOff; with neither icon the current
        // drawable stays as it is.
        if (isChecked() && iconOn != null) {
            setImageDrawable(iconOn);
        } else if (iconOff != null) {
            setImageDrawable(iconOff);
        }
    }

    public String getKey() {
        return key;
    }

    public String getText() {
        // Either text is null when its attribute is absent from the layout.
        return isChecked() ? textOn : textOff;
    }

    protected void notifyChanged() {
        updateIcon();
        if (listener != null) {
            listener.onToggled(this, isChecked());
        }
    }

    public void setListener(OnToggleListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any click listener already sees the new state.
        toggle();
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        // Only a real change updates the icon or calls the listener, so setChecked(false) on a new
        // view does nothing.
        if (this.checked != checked) {
            this.checked = checked;
            notifyChanged();
        }
    }

    protected void toggle() {
        setChecked(!checked);
    }
}
