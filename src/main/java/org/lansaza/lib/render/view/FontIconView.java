/*
 * Draws a single glyph from an icon font inside a square box whose side is size. Changes to size,
 * icon name or icon set call fitTextSize. It resolves the icon set, puts its typeface on the paint
 * and computes textSize so that the glyph's width fits the box. transformCanvas then draws the
 * glyph at that textSize, raising it to centre it when it was shrunk.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.icons.FontIconSet;
import org.lansaza.lib.utils.StringHelper;

@SuppressLint("ViewConstructor")
public class FontIconView extends PaintView {
    private float size;
    private float textSize;
    private String iconName;
    private KFile iconSet;

    public FontIconView(KContext ctx, boolean editMode) {
        super(ctx, editMode);
        size = 10f;
        textSize = 10f;
        iconSet = null;
        iconName = FontIconSet.DEFAULT.getFirstIcon().getName();
        onPaintChanged();
    }

    /**
     * An invalid code point makes Character.toChars throw IllegalArgumentException, which leaves
     * the '?' fallback in place.
     */
    private char[] getIconChars(FontIconSet iconSet) {
        char chars[] = {'?'};
        try {
            chars = Character.toChars(iconSet.getIcon(iconName).getCode());
        } catch (IllegalArgumentException e) {
            // No-op, will return '?'
        }
        return chars;
    }

    private float getTextYOffset() {
        // Center the glyph vertically when it was shrunk to fit
        float yOffset = size - getPaint().descent();
        if (size > textSize) {
            // Example: size 20 and textSize 16 raise the baseline by 2, splitting the 4 pixels of
            // slack between top and bottom.
            yOffset -= (size - textSize) / 2;
        }
        return  yOffset;
    }

    @Override
    protected int getObjectMeasuredHeight() {
        // The measured box is square, with size truncated to whole pixels.
        return (int)size;
    }

    @Override
    protected int getObjectMeasuredWidth() {
        return (int)size;
    }

    public float getSize() {
        return size;
    }

    private float getTextXOffset() {
        return 0;
    }

    private void fitTextSize() {
        FontIconSet iconSet = getKContext().getIconSetProvider().getIconSet(this.iconSet);
        // Adjust text size to best fit
        getPaint().setTextSize(size);
        // The typeface is compared by reference and only replaced when the set's typeface differs.
        if (iconSet.getTypeface() != getPaint().getTypeface()) {
            getPaint().setTypeface(iconSet.getTypeface());
        }
        // Measure the width of the icon glyph
        char[] chars = getIconChars(iconSet);
        float[] widths = new float[chars.length];
        getPaint().getTextWidths(new String(chars), widths);
        // Shrink the text size if the glyph is wider than the box
        if (widths[0] > size) {
            // Scales the size by size over width: size 20 and a glyph width of 25 give 20 / (25 /
            // 20) = 16, so the glyph ends up about 20 wide. Only the first char's width is
            // checked.
            textSize = (float) (size / (widths[0] / size));
        } else {
            textSize = size;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        prepareDraw(canvas);
        transformCanvas(canvas);
        canvas.restore();
    }

    public void setSize(float size) {
        if (this.size != size) {
            this.size = size;
            fitTextSize();
            onPaintChanged();
        }
    }

    public void setIcon(String iconName) {
        if (iconName == null) {
            return;
        }
        iconName = StringHelper.sanitize(iconName, true);
        if (!iconName.equals(this.iconName)) {
            // Stored in lower case after sanitizing; the box size is unchanged, so only a redraw
            // is requested rather than onPaintChanged.
            this.iconName = iconName.toLowerCase();
            fitTextSize();
            invalidate();
        }
    }

    public void setIconSet(KFile iconSet) {
        if (!KFile.areEqual(this.iconSet, iconSet)) {
            this.iconSet = iconSet;
            fitTextSize();
            onPaintChanged();
        }
    }

    @Override
    public float getObjectHeight() {
        return size;
    }

    @Override
    public float getObjectWidth() {
        return size;
    }

    protected void transformCanvas(Canvas canvas) {
        FontIconSet iconSet = getKContext().getIconSetProvider().getIconSet(this.iconSet);
        getPaint().setTextSize(textSize);
        if (iconSet.getTypeface() != getPaint().getTypeface()) {
            getPaint().setTypeface(iconSet.getTypeface());
        }
        // Draw directly on canvas
        char[] chars = getIconChars(iconSet);
        canvas.drawText(chars,
                0,
                chars.length,
                getTextXOffset(),
                getTextYOffset(),
                getPaint());
    }
}
