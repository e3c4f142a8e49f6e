package app.items;

import holder.IconSource;

/**
 * All properties, which make an item to an real image setup.
 */
public interface ImageItemProperties<T> extends ItemProperties<T> {

    /**
     * Gets the image holder, which is used by the {@link #withIconHolder(IconSource)} method.
     *
     * @return the image holder.
     */
    IconSource getIconHolder();

    /**
     * Sets the icon.
     *
     * @param iconHolder the icon(holder) to set.
     * @return the same instance for chaining.
     */
    T withIconHolder(IconSource iconHolder);

}
