package app.items;

import holder.ConfigUtils;

/**
 * The properties, which an item has to have.
 */
public interface ItemProperties<T> {

    /**
     * All item related text of this item.
     *
     * @return the text.
     */
    ConfigUtils getText();

    /**
     * The text to set.
     *
     * @param text the text(holder) to set.
     * @return the same instance for chaining.
     */
    T withTextHolder(ConfigUtils text);

    /**
     * The text to set.
     *
     * @param text the text(holder) to set.
     * @return the same instance for chaining.
     */
    T withText(String text);

    /**
     * The text to set.
     *
     * @param textId the text resource id to set.
     * @return the same instance for chaining.
     */
    T withTextRes(int textId);

}
