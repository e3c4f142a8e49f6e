/*
 * Sets a render module's paint defaults. The foreground and background colors come from the given
 * preset style, while the mode, style and stroke width use fixed values.
 */
package org.lansaza.lib.render.prefs;

import org.lansaza.lib.options.PaintMode;
import org.lansaza.lib.options.PaintStyle;
import org.lansaza.lib.render.PresetStyle;
import org.lansaza.lib.render.RenderModule;

public class PaintPrefs {

    public static void setPaintDefaults(RenderModule module, PresetStyle style) {
        module.setDefault("paint_color", style.getForegroundColor());
        module.setDefault("paint_bgcolor", style.getBackgroundColor());
        module.setDefault("paint_mode", PaintMode.NORMAL);
        module.setDefault("paint_style", PaintStyle.FILL);
        module.setDefault("paint_stroke", 1);
    }
}
