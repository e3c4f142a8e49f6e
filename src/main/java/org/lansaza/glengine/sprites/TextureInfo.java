/*
 * Holds a GL texture name together with the pixel size and alpha flag of the bitmap last uploaded
 * into it. TextureManager fills it after a successful upload, and BaseSprite uses the size as its
 * default draw size.
 */
package org.lansaza.glengine.sprites;

public class TextureInfo {

    /**
     * Texture name fixed at construction; width and height stay 0 until set.
     */
    private final int id;
    private int width;
    private int height;
    private boolean hasAlpha;

    public TextureInfo(int textureId) {
        this.id = textureId;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public boolean hasAlpha() {
        return hasAlpha;
    }

    public void setHasAlpha(boolean hasAlpha) {
        this.hasAlpha = hasAlpha;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return String.format("Texture[id=%d,size=(%d,%d)", id, width, height);
    }
}
