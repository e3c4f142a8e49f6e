package app.items;

import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.typeface.b_2;

import holder.JsonSerializer;

/**
 * The icon holder.
 */
public interface IconHolder<T> {

    /**
     * Gets the icon state.
     *
     * @return the icon state.
     */
    JsonSerializer getIcon();

    /**
     * Sets the icon state.
     *
     * @param text the icon state to set.
     * @return the same instance for chaining.
     */
    T withIconType(JsonSerializer text);

    /**
     * Sets the icon as drawable.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withDrawable(Drawable iconHolder);

    /**
     * Sets the icon.
     *
     * @param iconHolder the holder to set.
     * @return the same instance for chaining.
     */
    T withIcon(b_2 iconHolder);

}
