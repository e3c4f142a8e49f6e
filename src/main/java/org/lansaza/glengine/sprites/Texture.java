/*
 * Pairs an OpenGL texture name, fixed at construction, with the pixel size and alpha flag of the
 * bitmap uploaded into it; the loader fills these in after a successful upload, and sprites read
 * the size when no explicit size is requested.
 */
package org.lansaza.glengine.sprites;

public class Texture {
    private final int textureId;
    private int width;
    private int height;
    private boolean hasAlpha;

    public Texture(int textureId) {
        this.textureId = textureId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    public void setHasAlpha(boolean hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    @Override
    public String toString() {
        return String.format("Texture[id=%d,size=(%d,%d)", textureId, width, height);
    }
}
