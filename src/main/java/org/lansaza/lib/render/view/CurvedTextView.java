/*
 * Builds one Path holding every glyph of the filtered text. Each glyph is scaled and skewed, then
 * placed along a straight line or around a circular arc whose total sweep is angle degrees. The
 * finished path is rotated by the paint rotation, and its bounds feed the measuring and drawing
 * hooks inherited from BaseTextView. Each setter that changes a value calls refreshPath, which
 * runs buildPath before the superclass refresh. onDraw rebuilds when the loaded typeface differs
 * from the paint's typeface. tempMatrix, glyphPath and arcPoint are shared scratch objects reused
 * for every glyph.
 */
package org.lansaza.lib.render.view;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import androidx.annotation.Nullable;

import java.util.EnumSet;

import org.lansaza.config.LocaleSettings;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KFile;
import org.lansaza.lib.options.CurvedTextMode;
import org.lansaza.lib.options.TextFilter;
import org.lansaza.lib.utils.NumberUtils;

/**
 * A custom view that shows curved text.
 */
@SuppressLint("ViewConstructor")
public class CurvedTextView extends BaseTextView {

    private String text = "";
    private float fontSize = 20f;
    private KFile font = null;
    /**
     * JUSTIFY spreads the glyphs across textWidth; the other modes use textSpacing between glyphs.
     */
    private CurvedTextMode curvedTextMode = CurvedTextMode.AUTO;
    private float textWidth = 100f;
    private float textSpacing = 0;
    /**
     * Percent values: a negative pathScale squeezes glyphs horizontally, a positive one
     * vertically, and pathSkew shears them horizontally.
     */
    private float pathSkew = 0;
    private float pathScale = 0;
    /**
     * Arc sweep in degrees: 0 keeps the text straight, and the sign picks which way the text
     * bends.
     */
    private int angle = 0;
    private EnumSet<TextFilter> textFilter = EnumSet.noneOf(TextFilter.class);

    /**
     * Per-character advance widths, reallocated only when the text length changes.
     */
    private float charWidths[] = new float[0];
    private Matrix rotationMatrix = new Matrix();
    private Matrix translateMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();
    private Rect textBounds = new Rect();
    /**
     * Holds each glyph's bounds during the loop; updateBounds then overwrites it with the bounds
     * of the whole unrotated path.
     */
    private RectF objectBounds = new RectF();
    private RectF rotatedBounds = new RectF();
    private Path textPath = new Path();
    private Path glyphPath = new Path();
    private PointF arcPoint = new PointF();


    public CurvedTextView(KContext kContext, boolean independent) {
        super(kContext, independent);
        refreshPath();
    }

    /**
     * Offsets the glyph by the widths NumberUtils.sum returns up to index, plus index extra
     * spaces. JUSTIFY spacing is (textWidth - bounds width) / glyph count: with textWidth 200,
     * bounds width 150 and 5 glyphs, the spacing is 10.
     */
    private void placeGlyph(Path path, int index) {
        tempMatrix.reset();
        float additionalSpace = textSpacing;
        if (curvedTextMode == CurvedTextMode.JUSTIFY) {
            additionalSpace = (textWidth - textBounds.width()) / charWidths.length;
        }

        float horizontal = NumberUtils.sum(charWidths, 0, index) + (index * additionalSpace);

        if (angle == 0) {
            tempMatrix.postTranslate(horizontal, 0.0f);
        } else {
            int absAngle = Math.abs(angle);
            float length = 0;
            if (curvedTextMode == CurvedTextMode.JUSTIFY) {
                length = textWidth;
            } else {
                length = textBounds.width() + (text.length() * additionalSpace);
            }
            // Maps the glyph's horizontal offset onto the sweep, from -angle/2 at the start to
            // +angle/2 at the end. With a 180-degree sweep, the midpoint gives 0.
            float cosRotation = absAngle / length * horizontal - absAngle / 2;
            float strokeSpacer = 0;
            // Radius for which length is the arc length of the sweep: a 180-degree sweep with
            // length 314 gives about 100.
            float radius = (float) (360.0 / absAngle * length / (2 * Math.PI));
            if (angle < 0) {
                // For negative sweeps, the radius is flipped and shifted by half the text height
                // so the glyphs sit on the other side of the circle.
                strokeSpacer = -textBounds.height() / 2.0f;
                radius = (-radius) + strokeSpacer;
            }
            ShapeHelper.computeCirclePoint(arcPoint, 0, radius, Math.abs(radius), (angle > 0)
                    ? cosRotation - 90.0f : -cosRotation + 90.0f);
            float letterAngle = cosRotation;
            if (angle <= 0) {
                letterAngle = -letterAngle;
            }
            // The rotation happens about the glyph's own origin before it moves to the arc point;
            // swapping the order would swing the glyph around the circle's origin.
            tempMatrix.preRotate(letterAngle);
            tempMatrix.postTranslate(arcPoint.x, arcPoint.y);
        }
        path.transform(tempMatrix);
    }

    /**
     * A pathScale of -30 gives an x scale of 0.7, +30 gives a y scale of 0.7, and a pathSkew of 50
     * gives an x skew of -0.5.
     */
    private void applyScaleSkew(Path path) {
        if (pathSkew == 0 && pathScale == 0) {
            return;
        }
        tempMatrix.reset();
        if (pathScale < 0) {
            tempMatrix.postScale((pathScale + 100.0f) / 100.0f, 1.0f);
        } else if (pathScale > 0) {
            tempMatrix.postScale(1.0f, (100.0f - pathScale) / 100.0f);
        }
        if (pathSkew != 0.0f) {
            tempMatrix.postSkew(-pathSkew / 100.0f, 0.0f);
        }
        path.transform(tempMatrix);
    }

    /**
     * The rotation is applied to textPath itself, about the centre of the unrotated bounds, so
     * textPath holds the rotated geometry afterwards. rotatedBounds sizes the view, and
     * translateMatrix holds the unrotated top-left shifted out by half the stroke.
     */
    private void updateBounds() {
        textPath.computeBounds(objectBounds, false);

        rotationMatrix.reset();
        rotationMatrix.postRotate(getPaintRotation(), objectBounds.centerX(), objectBounds.centerY());
        textPath.transform(rotationMatrix);
        textPath.computeBounds(rotatedBounds, false);

        translateMatrix.reset();
        translateMatrix.preTranslate(objectBounds.left - (getStrokeWidth() / 2.0f),
                objectBounds.top - (getStrokeWidth() / 2.0f));
    }

    private void buildPath() {
        textPath.reset();
        String textString = getText();

        // Size and typeface must be set before widths, bounds and glyph paths are read, because
        // all of them depend on the paint.
        getPaint().setTextSize(fontSize);
        Typeface typeface = getKContext().getFileManager().loadTypeface(font);
        if (getPaint().getTypeface() != typeface) {
            getPaint().setTypeface(typeface);
        }


        if (charWidths.length != textString.length()) {
            charWidths = new float[textString.length()];
        }
        getPaint().getTextWidths(textString, charWidths);
        getPaint().getTextBounds(textString, 0, textString.length(), textBounds);
        textPath.moveTo(0, 0);
        for (int i = 0; i < textString.length(); i++) {
            glyphPath.reset();
            // Each glyph is extracted at the origin, so scale, skew and placement act on that
            // glyph alone.
            getPaint().getTextPath(textString, i, i + 1, 0, 0, glyphPath);
            glyphPath.computeBounds(objectBounds, false);
            applyScaleSkew(glyphPath);
            placeGlyph(glyphPath, i);
            textPath.addPath(glyphPath);
        }
        updateBounds();
    }

    private String getText() {
        LocaleSettings localeSettings = LocaleSettings.Companion.get(getContext());
        // A null text gives an empty string; otherwise the chosen filters are applied using the
        // locale from the settings.
        return text == null ? "" : TextFilter.apply(textFilter, text, localeSettings.getLocale());
    }

    @Override
    protected void refreshPath() {
        buildPath();
        super.refreshPath();
    }

    @Override
    protected boolean isCurved() {
        return true;
    }

    @Override
    protected boolean needsLayer(Paint paint) {
        return paint.getStyle() == Paint.Style.STROKE && paint.getXfermode() == null ||
                super.needsLayer(paint);
    }

    @Override
    protected void drawCurvedText(Canvas canvas) {
        // Moves the rotated bounds' top-left to the origin, leaving half a stroke of margin for
        // the outline.
        canvas.translate(-rotatedBounds.left + (getStrokeWidth() / 2.0f),
                -rotatedBounds.top + (getStrokeWidth() / 2.0f));
        canvas.drawPath(textPath, getPaint());
    }

    @Override
    protected boolean supportsRotation() {
        return true;
    }

    @Override
    protected float getCenterX() {
        return objectBounds.centerX();
    }

    @Override
    protected float getCenterY() {
        return objectBounds.centerY();
    }

    @Override
    public float getObjectHeight() {
        return objectBounds.height();
    }

    @Override
    protected int getObjectMeasuredHeight() {
        // A full stroke width is added because half extends past each side; 40.2 plus a stroke of
        // 2 rounds up to 43.
        return (int) Math.ceil(getObjectHeight() + getStrokeWidth());
    }

    @Override
    protected int getObjectMeasuredWidth() {
        return (int) Math.ceil(getObjectWidth() + getStrokeWidth());
    }

    @Override
    public float getObjectWidth() {
        return objectBounds.width();
    }

    @Override
    protected int getRotatedHeight() {
        return (int) Math.ceil(rotatedBounds.height() + getStrokeWidth());
    }

    @Override
    protected int getRotatedWidth() {
        return (int) Math.ceil(rotatedBounds.width() + getStrokeWidth());
    }

    @Override
    protected Matrix getRotationMatrix() {
        return rotationMatrix;
    }

    @Override
    protected Matrix getTranslateMatrix() {
        return translateMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        prepareDraw(canvas);
        Typeface typeface = getKContext().getFileManager().loadTypeface(font);
        if (getPaint().getTypeface() != typeface) {
            // Rebuilds with the currently loaded typeface, so the glyphs and bounds match it.
            buildPath();
            refreshPath();
        }
        drawCurvedText(canvas);
        canvas.restore();
    }

    public void setAngle(int angle) {
        if (this.angle != angle) {
            this.angle = angle;
            refreshPath();
        }
    }

    public void setCurvedTextMode(CurvedTextMode curvedTextMode) {
        if (this.curvedTextMode != curvedTextMode) {
            this.curvedTextMode = curvedTextMode;
            refreshPath();
        }
    }

    public void setFontSize(float fontSize) {
        if (this.fontSize != fontSize) {
            this.fontSize = fontSize;
            refreshPath();
        }
    }

    public void setPathScale(float pathScale) {
        if (this.pathScale != pathScale) {
            this.pathScale = pathScale;
            refreshPath();
        }
    }

    public void setPathSkew(float pathSkew) {
        if (this.pathSkew != pathSkew) {
            this.pathSkew = pathSkew;
            refreshPath();
        }
    }

    public void setText(String text) {
        if (text == null) {
            // Null is normalised to an empty string, so the equality check below works.
            text = "";
        }
        if (this.text == null || !text.equals(this.text)) {
            this.text = text;
            refreshPath();
        }
    }

    public void setTextFilter(EnumSet<TextFilter> textFilter) {
        if (!this.textFilter.equals(textFilter)) {
            this.textFilter = textFilter;
            refreshPath();
        }
    }

    public void setTextSpacing(float textSpacing) {
        if (this.textSpacing != textSpacing) {
            this.textSpacing = textSpacing;
            refreshPath();
        }
    }

    public void setTextWidth(float textWidth) {
        if (this.textWidth != textWidth) {
            this.textWidth = textWidth;
            refreshPath();
        }
    }

    public void setTypeface(@Nullable KFile typeFile) {
        // Compares with KFile.isSameFile, so reassigning the same file does not rebuild the path.
        if (!KFile.isSameFile(font, typeFile)) {
            font = typeFile;
            refreshPath();
        }
    }
}
