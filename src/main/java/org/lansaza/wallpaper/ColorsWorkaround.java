package org.lansaza.wallpaper;

/**
 * Wallpaper colours on Samsung devices with Android 12, where colour change notices are dropped
 * and onComputeColors reports none (WpGLService). Withholding them is the whole of what is known
 * of the workaround: nothing further is done here.
 */
final class ColorsWorkaround {

    private ColorsWorkaround() {
    }

    static void apply() {
    }
}
