/*
 * Supplies the EGL context to share and is told when queued tasks finish.
 */
package org.lansaza.glengine;

import javax.microedition.khronos.egl.EGLContext;

public interface KGLEngine {
    void finishPreDraw();

    EGLContext getEGLContext();
}
