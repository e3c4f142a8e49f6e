package org.lansaza.lib.options;

import org.lansaza.lib.serialization.Labeled;

/**
 * Wallpaper redraw rate; the name gives the frames per second, the value is the shortest time
 * between two frames (FPS30 is 33 ms). The first constant is the default.
 */
public enum RefreshRate implements Labeled {
    FPS30(30),
    FPS60(60),
    FPS20(20),
    FPS10(10);

    private final int fps;

    RefreshRate(int fps) {
        this.fps = fps;
    }

    public long getMaxRefreshMillis() {
        return 1000L / fps;
    }
}
