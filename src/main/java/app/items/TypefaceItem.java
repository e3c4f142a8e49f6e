package app.items;

import android.graphics.Typeface;

/**
 * An item with a typeface.
 */
public interface TypefaceItem<T> {

    /**
     * Gets the typeface.
     *
     * @return the typeface.
     */
    Typeface getTypeface();

    /**
     * Sets the typeface.
     *
     * @param text the typeface to set.
     * @return the same instance for chaining.
     */
    T withTypeface(Typeface text);

}
