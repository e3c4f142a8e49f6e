package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;

import java.util.EnumSet;
import java.util.Locale;


import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KEnv;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.FontSize;
import org.lansaza.lib.options.TextAlign;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.parser.BBCodeParser;

/**
 * AutoFitTextView is responsible for drawing text in the canvas.
 * It can handle multiple lines and automatically fits the font to the screen
 */
@SuppressLint("ViewConstructor")
public class AutoFitTextView extends PaintView {

    private String text = null;
    private SpannableStringBuilder spannable = null;

    private float fontSize = 20;
    private float fittedFontSize = 0;
    private KFile typefaceFile = null;
    private FontSize fontSizeType = FontSize.SINGLE_FONT_HEIGHT;
    private TextAlign textAlign = TextAlign.LEFT;
    private EnumSet<TextFilter> textFilters = EnumSet.noneOf(TextFilter.class);
    private int textWidth = 100;
    private int textHeight = 100;
    private int maxLines = 0;


    private Layout drawLayout;
    private Layout measureLayout;

    private float leftOffset = 0;
    private float layoutWidth = 0;
    private boolean needsFit = true;
    private boolean needsLayout = true;

    public AutoFitTextView(KContext context, boolean editorMode) {
        super(context, editorMode);
    }

    /**
     * Calculates the maximum width of the visible text in the static layout.
     *
     * @param layout The static layout to calculate the maximum line width from.
     * @return The width in pixels of the longest line of the text.
     */
    private static float maxLineWidth(Layout layout) {
        float max = layout.getLineMax(0);
        for (int i = 1; i < layout.getLineCount(); i++) {
            max = Math.max(max, layout.getLineMax(i));
        }
        return max;
    }

    /**
     * Calculates the minimum lineLeft of the visible text lines in the static layout.
     * This can be used to determine the perfectly aligned optical left edge of the text.
     *
     * @param layout StaticLayout which has text already drawn on it.
     * @return Minimum lineLeft value in pixels.
     */
    private static float minLineLeft(Layout layout) {
        var min = layout.getLineLeft(0);
        for (var i = 1; i < layout.getLineCount(); i++) {
            min = Math.min(min, layout.getLineLeft(i));
        }
        return min;
    }

    /**
     * @return the spannable
     */
    private SpannableStringBuilder getSpannable() {
        if (spannable == null) {
            spannable = new SpannableStringBuilder();
        }
        return spannable;
    }

    private int  getTextAvailableWidth() {
        // SINGLE_FONT_HEIGHT lays out against twice the screen width, for example 1080 becomes
        // 2160 before padding. The result is clamped to at least 1, so the layout never gets a
        // zero or negative width.
        int width = fontSizeType == FontSize.SINGLE_FONT_HEIGHT ? getKContext().getRenderState().getWidth() * 2 : this.textWidth;
        return Math.max(1, width - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Parse the static text source to spannable
     */
    private void updateSpannable() {
        Locale locale = LocaleSettings.Companion.get(getContext()).getLocale();
        // Filters run before BBCode parsing. With no filters, the raw text is parsed.
        String target = this.textFilters.isEmpty() ? this.text : BBCodeParser.applyTextFilters(this.text, this.textFilters, locale);
        this.spannable = BBCodeParser.toSpannable(getKContext(), target);
    }

    private void fitTextSize() {
        var typeface = getKContext().getFileManager().loadTypeface(typefaceFile);
        // The loaded typeface is always applied, including the default one.
        getPaint().setTypeface(typeface);
        var sb = getSpannable();
        var layoutWidth = getTextAvailableWidth();
        if (fontSizeType == FontSize.SINGLE_FIXED_WIDTH) {
            // The first guess divides the width by the length, capped at 5 characters. Width 200
            // with "Hi" gives 100px; any text of five or more characters gives 40px.
            fittedFontSize = layoutWidth / Math.max(1f, Math.min(5f, sb.length()));
            getPaint().setTextSize(fittedFontSize);
            // An unbounded width keeps each line from wrapping, so maxLineWidth measures whole
            // lines at the guessed size.
            var calcLayout = new StaticLayout(sb, 0, sb.length(), getPaint(), Integer.MAX_VALUE, Layout.Alignment.ALIGN_CENTER, 1.f, 0, false, null, Integer.MAX_VALUE);
            // The size is rescaled so the longest line fills 90% of the width. A 250px line at
            // 40px in a width of 200 gives 40 * 180 / 250 = 28.8px.
            float measuredWidth = maxLineWidth(calcLayout);
            if (measuredWidth > 0) {
                fittedFontSize = fittedFontSize * (layoutWidth * 0.9f) / measuredWidth;
            }
        } else {
            fittedFontSize = fontSize;
        }
        getPaint().setTextSize(fittedFontSize);

        // Measuring always uses ALIGN_NORMAL, so the measured width does not depend on the
        // configured alignment. layoutWidth keeps the longest line, not the available width.
        measureLayout = buildLayout(sb, layoutWidth, Layout.Alignment.ALIGN_NORMAL);
        this.layoutWidth = maxLineWidth(measureLayout);

        needsFit = false;
        onPaintChanged();
    }

    private void updateLayout() {
        var sb = getSpannable();
        // Size and typeface are reapplied because the paint may have changed since the last fit.
        getPaint().setTextSize(fittedFontSize);
        var typeface = getKContext().getFileManager().loadTypeface(typefaceFile);
        getPaint().setTypeface(typeface);

        // Unlike measureLayout, the draw layout uses the configured alignment.
        drawLayout = buildLayout(sb, getTextAvailableWidth(), textAlign.getAlignment());

        // Outside FIXED_WIDTH the view is only as wide as the longest line. The smallest line left
        // is therefore shifted out: centered 300px lines in a 2160px layout start at 930, which
        // becomes 0. In FIXED_WIDTH the view spans textWidth, so the alignment must stay as laid
        // out.
        if (fontSizeType != FontSize.FIXED_WIDTH) {
            leftOffset = minLineLeft(drawLayout);
        } else {
            leftOffset = 0;
        }
        needsLayout = false;
    }

    /**
     * Shift the canvas by the left line offset and draw the text layout
     */
    protected void transformCanvas(Canvas canvas) {
        if (drawLayout ==null  || needsLayout) {
            updateLayout();
        }
        if (leftOffset > 0) {
            canvas.translate(-leftOffset, 0);
        }
        drawLayout.draw(canvas);
    }

    /**
     * Text containing a [/bl] tag also needs a redraw
     */
    @Override
    public boolean needsRedraw() {
        return StringUtils.contains(this.text, "[/bl]") || super.needsRedraw();
    }

    @Override
    protected void prepareMeasure() {
        if (needsFit) {
            fitTextSize();
        }
    }

    @Override
    public int getBaseline() {
        // measureLayout is not null-checked here, so prepareMeasure must have built it before this
        // is called.
        return measureLayout.getLineBaseline(0);
    }

    /**
     * Return the total height of the text
     */
    @Override
    public float getObjectHeight() {
        // A size type with a height reports the configured height, as FIXED_WIDTH does the width.
        if (fontSizeType.hasHeight()) {
            return textHeight;
        }
        if (measureLayout != null) {
            return measureLayout.getHeight();
        }
        return 0;
    }

    @Override
    protected int getObjectMeasuredHeight() {
        // The stroke width is added so stroked outlines fit inside the measured size.
        return (int) (getObjectHeight() + getStrokeWidth());
    }

    @Override
    protected int getObjectMeasuredWidth() {
        return (int) (getObjectWidth() + getStrokeWidth());
    }

    /**
     * Return the total width of the text
     */
    @Override
    public float getObjectWidth() {
        // FIXED_WIDTH reports the configured width whatever the text measures.
        if (fontSizeType == FontSize.FIXED_WIDTH) {
            return textWidth;
        }
        if (measureLayout != null) {
            return layoutWidth;
        }
        return 0;
    }

    @Override
    protected void onPaintChanged() {
        // Any paint-affecting change invalidates both the fitted size and the draw layout.
        this.needsFit = true;
        this.needsLayout = true;
        super.onPaintChanged();
    }

    /**
     * Draw the text layout
     *
     * @param canvas target canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawLayout ==null  || needsLayout) {
            updateLayout();
        }
        canvas.save();
        prepareDraw(canvas);
        var typeface = getKContext().getFileManager().loadTypeface(typefaceFile);
        // If the provider now returns a different Typeface instance than the paint holds, the
        // layout is rebuilt and a re-fit is requested.
        if (getPaint().getTypeface() != typeface) {
            updateLayout();
            onPaintChanged();
        }
        transformCanvas(canvas);
        canvas.restore();
    }

    /**
     * Set the text font size in pixels.
     *
     * @param size the text font size in pixels.
     */
    public void setFontSize(float size) {
        if (this.fontSize != size) {
            this.fontSize = size;
            this.onPaintChanged();
        }
    }

    /**
     * Set how the font size is interpreted.
     *
     * @param fontSizeType the font size type
     */
    public void setFontSizeType(FontSize fontSizeType) {
        if (this.fontSizeType != fontSizeType) {
            this.fontSizeType = fontSizeType;
            this.onPaintChanged();
        }
    }

    /**
     * Sets the maximum number of lines, might be used in combination of font size type
     *
     * @param maxLines the max line number
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            this.onPaintChanged();
        }
    }

    /**
     * Set the text to draw. It may contain newline characters.
     *
     * @param text The string to display
     */
    public void setText(String text) {
        // Null is treated as empty text. this.text is null only before the first call, so that
        // call always parses.
        if (text == null) {
            text = "";
        }
        if (this.text == null || !text.equals(this.text)) {
            this.text = text;
            this.updateSpannable();
            this.onPaintChanged();
        }
    }

    public void setTextAlign(TextAlign align) {
        if (this.textAlign != align) {
            this.textAlign = align;
            this.onPaintChanged();
        }
    }

    public void setTextFilter(EnumSet<TextFilter> filter) {
        if (!this.textFilters.equals(filter)) {
            this.textFilters = filter;
            this.updateSpannable();
            this.onPaintChanged();
        }
    }

    public void setTextWidth(int width) {
        if (this.textWidth != width) {
            this.textWidth = width;
            this.onPaintChanged();
        }
    }

    public void setTextHeight(int height) {
        if (this.textHeight != height) {
            this.textHeight = height;
            this.onPaintChanged();
        }
    }

    public void setTypeface(KFile typefaceFile) {
        if (!KFile.isSameFile(this.typefaceFile, typefaceFile)) {
            this.typefaceFile = typefaceFile;
            onPaintChanged();
        }
    }

    /**
     * Lines beyond the limit are ellipsized at the end. A line limit applies only when the size
     * type supports it and maxLines is above 0; otherwise lines are unlimited. Before M,
     * MaxLinesStaticLayout provides the limit.
     */
    private StaticLayout buildLayout(SpannableStringBuilder sb, int layoutWidth, Layout.Alignment alignment) {
        if (KEnv.isApiAtLeast(Build.VERSION_CODES.M)) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(sb, 0, sb.length(), getPaint(), layoutWidth)
                    .setAlignment(alignment)
                    .setLineSpacing(0, 1.0f)
                    .setIncludePad(false)
                    .setEllipsize(TextUtils.TruncateAt.END);
            if (fontSizeType.supportsMaxLines() && maxLines > 0) {
                builder.setMaxLines(maxLines);
            } else {
                builder.setMaxLines(Integer.MAX_VALUE);
            }
            return builder.build();
        } else {
            if (fontSizeType.supportsMaxLines() && maxLines > 0) {
                return MaxLinesStaticLayout.create(sb, 0, sb.length(), getPaint(), layoutWidth, alignment, 1.f, 0f, false, null, layoutWidth, maxLines);
            } else {
                return new StaticLayout(sb, getPaint(), layoutWidth, alignment, 1.f, 0f, false);
            }
        }
    }

    @Override
    protected boolean isAndroidPOrLater() {
        return true;
    }
}
