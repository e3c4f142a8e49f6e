package org.lansaza.glengine;

import android.os.HandlerThread;

/**
 * The looper the wallpaper service hands out as its main looper.
 */
public class LooperThread extends HandlerThread {

    public LooperThread() {
        super("KLooper");
    }
}
