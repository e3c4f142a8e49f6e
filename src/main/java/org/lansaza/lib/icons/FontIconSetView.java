/*
 * Custom view that paints font glyphs into a square grid with columns cells per side. Each setter
 * stores its value and calls invalidate() so onDraw repaints; setIconSet also switches the paint's
 * typeface to the new set. When no single icon is set, cells are filled column by column from the
 * set's icons, starting over at the first icon when they run out.
 */
package org.lansaza.lib.icons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Iterator;

import org.lansaza.feature.icons.icomoon.model.FontIcon;
import org.lansaza.feature.icons.icomoon.model.FontIconSet;

public class FontIconSetView extends View {
    private final Paint paint = new Paint();
    private FontIconSet iconSet = FontIconSet.Companion.getDefault();
    private int columns = 8;
    private FontIcon icon = null;
    /**
     * One-slot buffer, refilled by getTextWidths for each cell, so onDraw allocates no array per
     * glyph.
     */
    float[] textWidths = new float[1];

    public FontIconSetView(Context context) {
        this(context, null);
    }

    public FontIconSetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontIconSetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view: the height follows the width
        int width = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
        );
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setColumns(int columns) {
        this.columns = columns;
        invalidate();
    }

    public void setIcon(FontIcon icon) {
        this.icon = icon;
        invalidate();
    }

    public void setIconSet(FontIconSet iconSet) {
        this.iconSet = iconSet;
        paint.setTypeface(iconSet.getTypeface());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Edge length of one cell; for example, a 400px-wide view with 8 columns gives 50px cells.
        float size = getMeasuredWidth() / (float) columns;
        float textSize;
        float x;
        float y;
        FontIcon ic;
        Iterator<FontIcon> iconsIt = null;
        if (icon == null) {
            iconsIt = iconSet.getIcons().iterator();
        }
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < columns; j++) {
                ic = icon;
                // iconsIt is non-null only when icon is null; then each cell takes the next icon
                // from the set, otherwise every cell repeats icon.
                if (iconsIt != null) {
                    if (iconsIt.hasNext()) {
                        ic = iconsIt.next();
                    } else {
                        iconsIt = iconSet.getIcons().iterator();
                        ic = iconsIt.next();
                    }
                }
                // Set for every cell, because the shrink step below may have lowered the size for
                // the previous glyph.
                textSize = size * 0.8f;
                paint.setTextSize(textSize);
                x = i * size + 0.1f * size;
                // Baseline that centres the glyph vertically in its cell; ascent is negative and
                // descent positive.
                y = j * size + (size / 2) - ((paint.descent() + paint.ascent()) / 2);
                String draw = Character.toString((char) ic.getCode());
                paint.getTextWidths(draw, textWidths);
                float textWidth = textWidths[0];
                if (textWidth > textSize) {
                    // Scales the size by textSize/textWidth so an over-wide glyph fits. For
                    // example, textSize 40 with width 50 gives 32, and y moves up by 4.
                    float ratio = textSize / (textWidth / textSize);
                    y -= (textSize - ratio) / 2f;
                    paint.setTextSize(ratio);
                }
                canvas.drawText(draw, 0, 1, x, y, paint);
            }
        }
    }

}
