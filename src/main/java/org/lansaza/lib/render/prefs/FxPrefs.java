/*
 * Registers default values for every fx_ key on a render module, covering the shadow, gradient,
 * bitmap filter, blur, dim and mask settings. Each effect selector defaults to its NONE option,
 * and the related colors, sizes, offsets and amounts get fixed starting values.
 */
package org.lansaza.lib.render.prefs;

import org.lansaza.lib.options.BitmapColorFilter;
import org.lansaza.lib.options.BitmapTileMode;
import org.lansaza.lib.options.Gradient;
import org.lansaza.lib.options.MaskFilter;
import org.lansaza.lib.options.Shadow;
import org.lansaza.lib.render.RenderModule;

public class FxPrefs {

    /**
     * Only calls setDefault, so setDefault decides whether values already stored for these keys
     * are kept.
     */
    public static void setFxDefaults(RenderModule module) {
        module.setDefault("fx_shadow", Shadow.NONE);
        module.setDefault("fx_shadow_color", "#FF000000");
        // The direction, distance and blur defaults are plain integers; their units are set by the
        // code that reads these keys.
        module.setDefault("fx_shadow_direction", 45);
        module.setDefault("fx_shadow_distance", 15);
        module.setDefault("fx_shadow_blur", 30);
        module.setDefault("fx_gradient", Gradient.NONE);
        module.setDefault("fx_gradient_color", "#FF000000");
        module.setDefault("fx_gradient_width", 100);
        module.setDefault("fx_gradient_offset", 50);
        module.setDefault("fx_gradient_offset_x", 50);
        module.setDefault("fx_gradient_offset_y", 50);
        module.setDefault("fx_gradient_bitmap", "");
        module.setDefault("fx_gradient_bitmap_mode", BitmapTileMode.FIT_CENTER);
        module.setDefault("fx_gradient_bitmap_width", 20);
        module.setDefault("fx_bitmap_filter", BitmapColorFilter.NONE);
        module.setDefault("fx_bitmap_filter_amount", 0);
        module.setDefault("fx_bitmap_filter_color", "#FFFF0000");
        module.setDefault("fx_bitmap_blur", 0);
        module.setDefault("fx_bitmap_dim", 0);
        module.setDefault("fx_mask", MaskFilter.NONE);
    }
}
