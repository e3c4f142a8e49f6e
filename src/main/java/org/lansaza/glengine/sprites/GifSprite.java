package org.lansaza.glengine.sprites;

import android.view.View;

import org.lansaza.lib.render.MovieModule;
import org.lansaza.lib.render.view.GifMovieView;

/**
 * A GIF module: drawn like any module view, again on every frame while the GIF plays, at the
 * GIF's own frame pace.
 */
public class GifSprite extends SpriteDrawer {

    private final MovieModule movieModule;
    private int frameDelay;

    public GifSprite(MovieModule module, int spriteId, float density) {
        super(module, spriteId, density);
        this.movieModule = module;
        this.frameDelay = readFrameDelay();
    }

    /**
     * Milliseconds between frames of a playing animated GIF, 0 for a still one.
     */
    public int getFrameDelay() {
        return frameDelay;
    }

    @Override
    public boolean shouldRebuild() {
        return super.shouldRebuild() || frameDelay > 0;
    }

    @Override
    public void onContentUpdated() {
        frameDelay = readFrameDelay();
    }

    private int readFrameDelay() {
        View view = movieModule.getView();
        return view instanceof GifMovieView ? ((GifMovieView) view).getFrameDelay() : 0;
    }
}
