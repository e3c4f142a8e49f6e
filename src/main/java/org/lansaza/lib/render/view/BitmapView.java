package org.lansaza.lib.render.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import org.lansaza.lib.KContext;
import org.lansaza.lib.content.cache.CacheItem;
import org.lansaza.lib.content.request.BitmapRequest;
import org.lansaza.lib.options.AnimationFilter;
import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapScaleMode;
import org.lansaza.lib.utils.AppDebugInfo;

/**
 * Draws one bitmap, scaled by the scale mode and rotated about its centre by the rotation helper.
 * Until a bitmap can be fetched, it draws a placeholder icon in a box of the default size.
 */
public class BitmapView extends RotatableView {
    private IconicsDrawable placeholderIcon;

    private BitmapRequest contentRequest;
    private ColorMatrix colorMatrix;
    private BitmapColorFilter colorFilter = BitmapColorFilter.NONE;
    private float colorFilterAmount = 0;
    private int colorFilterColor = Color.WHITE;

    private float dim = 0;

    private int width = 100;
    private int height = 100;
    private BitmapScaleMode scaleMode = BitmapScaleMode.FIT_WIDTH;
    /**
     * Pixel size of the last fetched bitmap. Only setContentRequest clears it, so a new bitmap
     * from the same request keeps the old size.
     */
    private Point bitmapSizeCache = null;
    /**
     * Size used for measuring and for the placeholder while no bitmap is available.
     * updateDefaultSize keeps it in step with width, height and scale mode.
     */
    private final Point defaultSize = new Point(width, height);
    private Paint paint = new Paint();
    private Point measuredSize = new Point();

    public BitmapView(KContext kContext, boolean independent) {
        super(kContext, independent);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    /**
     * FIT_WIDTH keeps the bitmap's aspect ratio. For example, width 100 with a 200x50 bitmap gives
     * a height of 25.
     */
    private float getBitmapScaledHeight() {
        if (scaleMode == BitmapScaleMode.FIT_WIDTH) {
            return Math.round((((float) width) / ((float) getBitmapSize().x)) * getBitmapSize().y);
        } else {
            return height;
        }
    }

    /**
     * FIT_HEIGHT keeps the bitmap's aspect ratio. For example, height 100 with a 50x200 bitmap
     * gives a width of 25.
     */
    private float getBitmapScaledWidth() {
        if (scaleMode == BitmapScaleMode.FIT_HEIGHT) {
            return Math.round(((float) height) / ((float) getBitmapSize().y) * getBitmapSize().x);
        } else {
            return width;
        }
    }

    /**
     * The holder is released right after the size is read. When no bitmap is ready, nothing is
     * cached, so later calls fetch again.
     */
    private Point getBitmapSize() {
        if (bitmapSizeCache == null) {
            CacheItem<Bitmap> bmpHolder = contentRequest != null ? contentRequest.fetch(getContext()) : null;
            Bitmap bmp = bmpHolder != null ? bmpHolder.acquire() : null;
            if (bmp != null && !bmp.isRecycled()) {
                bitmapSizeCache = new Point(bmp.getWidth(), bmp.getHeight());
            }
            if (bmpHolder != null) {
                bmpHolder.release();
            }
        }
        return bitmapSizeCache != null ? bitmapSizeCache : defaultSize;
    }

    private Drawable getPlaceHolder() {
        if (placeholderIcon == null) {
            placeholderIcon = new IconicsDrawable(getContext(), CommunityMaterial.Icon.cmd_image);
            placeholderIcon.color(Color.parseColor("#99DDDDDD"));
            placeholderIcon.contourColor(Color.parseColor("#77FFFFFF"));
            placeholderIcon.contourWidthDp(5);
        }
        // The placeholder is a square whose side is the smaller side of the default size.
        placeholderIcon.setBounds(0, 0, Math.min(defaultSize.x, defaultSize.y), Math.min(defaultSize.x, defaultSize.y));
        return placeholderIcon;
    }

    /**
     * The colour filter is applied first and darkening is stacked on top of it. Both amounts are
     * divided by 100, so 50 becomes 0.5. With neither active the paint filter is removed.
     */
    private void updateColorFilter() {
        if (dim > 0 || colorFilter != BitmapColorFilter.NONE) {
            if (colorMatrix == null) {
                colorMatrix = new ColorMatrix();
            } else {
                colorMatrix.reset();
            }
            colorFilter.apply(colorMatrix, colorFilterAmount / 100, colorFilterColor);
            if (dim > 0) {
                AnimationFilter.DARKEN.apply(colorMatrix, dim / 100);
            }
        } else {
            colorMatrix = null;
        }
        // A ColorMatrixColorFilter copies the matrix when it is built, so a new one is needed
        // after every change.
        paint.setColorFilter(colorMatrix != null ? new ColorMatrixColorFilter(colorMatrix) : null);
    }

    /**
     * With no bitmap, FIT_WIDTH and FIT_HEIGHT use a square default. The scaled getters then
     * return width x width or height x height.
     */
    private void updateDefaultSize() {
        if (scaleMode == BitmapScaleMode.FIT_WIDTH) {
            defaultSize.set(width, width);
        } else if (scaleMode == BitmapScaleMode.FIT_HEIGHT) {
            defaultSize.set(height, height);
        } else {
            defaultSize.set(width, height);
        }
    }


    /**
     * The value is truncated to int. The method returns true only when the stored size changed.
     */
    public boolean setHeight(float height) {
        if ((int) height != this.height) {
            this.height = (int) height;
            updateDefaultSize();
            invalidate();
            requestLayout();
            return true;
        }
        return false;
    }

    public boolean setWidth(float width) {
        if ((int) width != this.width) {
            this.width = (int) width;
            updateDefaultSize();
            invalidate();
            requestLayout();
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At zero alpha the bitmap is neither fetched nor drawn.
        if (paint.getAlpha() != 0) {
            CacheItem<Bitmap> bmpHolder = contentRequest != null ? contentRequest.fetch(getContext()) : null;
            Bitmap bmp = bmpHolder != null ? bmpHolder.acquire() : null;

            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // Move to the centre of the padded area so the rotation pivots there. Then step back
            // by half the scaled size so the box stays centred on that pivot.
            canvas.translate(((float) (this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight())) / 2.0F, ((float) (this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom())) / 2.0F);
            this.getRotationHelper().applyRotation(canvas);
            canvas.translate(-getBitmapScaledWidth() / 2f, -getBitmapScaledHeight() / 2f);

            if (bmp != null && !bmp.isRecycled()) {
                try {
                    int srcWidth = bmp.getWidth();
                    int srcHeight = bmp.getHeight();
                    float scale;
                    if (scaleMode == BitmapScaleMode.FIT_WIDTH) {
                        scale = (float) width / (float) srcWidth;
                    } else if (scaleMode == BitmapScaleMode.FIT_HEIGHT) {
                        scale = (float) height / (float) srcHeight;
                    } else if (scaleMode == BitmapScaleMode.CENTER_FIT) {
                        scale = Math.min((float) width / (float) srcWidth, (float) height / (float) srcHeight);
                    } else {
                        scale = Math.max((float) width / (float) srcWidth, (float) height / (float) srcHeight);
                    }
                    // Manage centering
                    if (scaleMode.hasCentering()) {
                        // This centres the scaled bitmap in the box. For example, 200x50 at scale
                        // 0.5 becomes 100x25, giving an offset of (0, 37.5) in a 100x100 box.
                        canvas.translate((width - (srcWidth * scale)) / 2f, (height - (srcHeight * scale)) / 2f);
                    }
                    canvas.scale(scale, scale);
                    if (!bmp.isRecycled() && srcWidth > 0 && srcHeight > 0) {
                        canvas.drawBitmap(bmp, 0, 0, paint);
                    }
                } catch (Exception e) {
                    // Exceptions are reported rather than thrown. Restore and release still run
                    // afterwards.
                    AppDebugInfo.instance.reportException(getContext(), e);
                }
            } else {
                getPlaceHolder().draw(canvas);
            }

            // The canvas is restored and the holder released on every path where they were taken.
            canvas.restore();
            if (bmpHolder != null) {
                bmpHolder.release();
            }
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored. The size is the scaled size, enlarged by the rotation helper
        // for rotated bounds, plus padding.
        int w = Math.round(getBitmapScaledWidth());
        int h = Math.round(getBitmapScaledHeight());

        getRotationHelper().computeRotatedSize(w, h, measuredSize);
        w = measuredSize.x;
        h = measuredSize.y;
        this.setMeasuredDimension(w + (this.getPaddingLeft() + this.getPaddingRight()), h + (this.getPaddingTop() + this.getPaddingBottom()));
    }

    public void setBitmapAlpha(float alpha) {
        // Alpha from 0 to 100 is mapped onto 0 to 255 and truncated, so 50 gives 127.
        paint.setAlpha((int) (alpha * 2.55f));
        invalidate();
    }

    public void setBitmapScaleMode(BitmapScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        updateDefaultSize();
        invalidate();
        requestLayout();
    }

    public void setColorFilter(BitmapColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterAmount(float colorFilterAmount) {
        this.colorFilterAmount = colorFilterAmount;
        updateColorFilter();
        invalidate();
    }

    public void setColorFilterColor(int colorFilterColor) {
        this.colorFilterColor = colorFilterColor;
        updateColorFilter();
        invalidate();
    }

    public void setContentRequest(BitmapRequest contentRequest) {
        this.contentRequest = contentRequest;
        // A new request makes the cached bitmap size invalid. The layout is requested because the
        // measured size may change.
        this.bitmapSizeCache = null;
        invalidate();
        requestLayout();
    }

    public void setDim(float dim) {
        this.dim = dim;
        updateColorFilter();
        invalidate();
    }
}
