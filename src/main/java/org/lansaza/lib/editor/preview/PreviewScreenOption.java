package org.lansaza.lib.editor.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Options bar entry showing the preview page as "page/count"; a click moves the preview to the
 * next page, wrapping after the last.
 */
public class PreviewScreenOption extends AppCompatTextView {

    private PreviewListener optionsCallbacks;
    private int pageX = 1;
    private int countX = 1;
    private int pageY = 1;
    private int countY = 1;

    public PreviewScreenOption(Context context) {
        this(context, null);
    }

    public PreviewScreenOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Horizontal page and page count, one based.
     */
    public void setScreenCount(int page, int count, int unused) {
        this.pageX = page;
        this.countX = Math.max(1, count);
        setText(String.format("%s/%s", pageX, countX));
    }

    /**
     * Vertical page and page count, one based.
     */
    public void setScreenSize(int page, int count, int unused) {
        this.pageY = page;
        this.countY = Math.max(1, count);
    }

    @Override
    public boolean performClick() {
        playSoundEffect(SoundEffectConstants.CLICK);
        if (optionsCallbacks != null) {
            optionsCallbacks.onPreviewPositionSelected(pageX % countX + 1, Math.min(pageY, countY));
        }
        return super.performClick();
    }

    protected void setOptionsCallbacks(PreviewListener optionsCallbacks) {
        this.optionsCallbacks = optionsCallbacks;
    }
}
