/*
 * Image view that shows a framed swatch of the current preview background and opens a list dialog
 * of all PreviewBg options when clicked. The chosen option's name goes to the PreviewListener
 * through setPreviewBackground, while the view's own previewBg changes only through setPreviewBg.
 * updateBackground picks the drawable for the current value: a checkerboard for ALPHA, the system
 * wallpaper for WP, and none otherwise. onDraw then paints that drawable, the bitmap or a solid
 * color inside a padded inset, and strokes a white border around it.
 */
package org.lansaza.lib.editor.preview;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;

import org.lansaza.lib.widget.CheckerboardDrawable;

import org.lansaza.lib.Logger;
import org.lansaza.lib.R;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.utils.EnumOptions;
import org.lansaza.lib.utils.UnitHelper;

public class PreviewBgOption extends AppCompatImageView {

    private static final String TAG = Logger.tagOf(PreviewBgOption.class);

    private final Paint paint = new Paint();
    private PreviewListener optionsCallbacks;
    private PreviewBg previewBg;
    private Rect bounds = new Rect();
    private Drawable bgDrawable;

    public PreviewBgOption(Context context) {
        this(context, null);
    }

    public PreviewBgOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewBgOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // previewBg is still null at this point, so this call only invalidates; the real
        // background arrives later through setPreviewBg.
        updateBackground();
        setClickable(true);
    }

    private void updateBackground() {
        if (previewBg != null) {
            paint.setColor(previewBg.getBgColor());
            if (previewBg == PreviewBg.ALPHA) {
                // An existing checkerboard is reused; a new one, with 2 dp cells, is made only
                // when switching from another kind of drawable.
                if (!(bgDrawable instanceof CheckerboardDrawable)) {
                    CheckerboardDrawable checkerboard = new CheckerboardDrawable();
                    checkerboard.setCellSize(UnitHelper.dpToPx(2.0f, getContext()));
                    bgDrawable = checkerboard;
                }
            } else if (previewBg == PreviewBg.WP) {
                // A wallpaper bitmap is kept once loaded, so the wallpaper is read only on the
                // first switch to WP.
                if (!(bgDrawable instanceof BitmapDrawable)) {
                    try {
                        bgDrawable = WallpaperManager.getInstance(getContext()).peekDrawable();
                    } catch (java.lang.SecurityException e) {
                        // If reading fails, bgDrawable keeps its previous value, and onDraw falls
                        // back to the solid color because that value is not a BitmapDrawable.
                        Logger.log(TAG, "Unable to read wallpaper, no storage permission", e);
                    }
                }
            } else {
                // Other options draw as a plain color from getBgColor, so the drawable is dropped
                // and the next ALPHA or WP choice builds it again.
                bgDrawable = null;
            }
        }
        invalidate();
    }

    /**
     * names[which] relies on the dialog items being the labels in the same order as the names from
     * EnumOptions.
     */
    private void onOptionSelected(String[] names, MaterialDialog dialog, View itemView, int which, CharSequence text) {

        if (optionsCallbacks != null) {
            optionsCallbacks.setPreviewBackground(names[which]);
        }
        updateBackground();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        int w = UnitHelper.dpToPx(2.0f, getContext());
        // The inset is 10 dp plus half the stroke width, so the border's outer half stays inside
        // the 10 dp margin. For example, with w = 4 px and 10 dp = 20 px, p = 20 + 2 = 22 px.
        int p = UnitHelper.dpToPx(10.0f, getContext()) + (w/2);
        if (previewBg == PreviewBg.ALPHA && bgDrawable != null) {
            bgDrawable.setBounds(p, p, getWidth() - p, getHeight() - p);
            bgDrawable.draw(canvas);
        } else if (previewBg == PreviewBg.WP && bgDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)bgDrawable).getBitmap();
            bounds.set(p, p, getWidth() - p, getHeight() - p);
            // With a null source rect and null paint, the whole wallpaper is scaled to fill the
            // inset, ignoring its aspect ratio.
            canvas.drawBitmap(bitmap, null, bounds, null);
        } else {
            // Also reached for ALPHA or WP when no drawable could be made; the fill then uses the
            // option's own color.
            if (previewBg != null) {
                paint.setColor(previewBg.getBgColor());
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawRect(p, p, getWidth() - p, getHeight() - p, paint);
        }

        // The shared paint is left white and in stroke style, so the fill branch above must reset
        // style and width before each use.
        paint.setColor(0xFFffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(w);
        canvas.drawRect(p, p, getWidth() - p, getHeight() - p, paint);


        canvas.restore();
    }

    @Override
    public boolean performClick() {
        playSoundEffect(SoundEffectConstants.CLICK);

        // Labels and names come from EnumOptions as two parallel arrays, and the dialog index maps
        // between them.
        String[] labels = EnumOptions.getLabels(getContext(), PreviewBg.class.getName());
        String[] names = EnumOptions.getNames(PreviewBg.class.getName());

        new MaterialDialog.Builder(getContext())
                .title(R.string.dialog_widget_bg)
                .items(Arrays.asList(labels))
                .itemsCallback((dialog, view, which, text) -> onOptionSelected(names, dialog, view, which, text))
                .show();

        // super.performClick still notifies any attached OnClickListener and returns its result.
        return super.performClick();
    }

    protected void setOptionsCallbacks(PreviewListener optionsCallbacks) {
        this.optionsCallbacks = optionsCallbacks;
    }

    /**
     * Main way to change what is shown; PreviewOptionsBar.updateBgOption passes the value in.
     */
    protected void setPreviewBg(@NonNull PreviewBg previewBg) {
        this.previewBg = previewBg;
        updateBackground();
    }
}
