package app.items;

import holder.ConfigUtils;

/**
 * The named item has primarily some name stuff.
 */
public interface NamedItem<T> {

    /**
     * Gets the name state.
     *
     * @return the name state.
     */
    ConfigUtils getName();

    /**
     * Sets the name state.
     *
     * @param text the text to set.
     * @return the same instance for chaining.
     */
    T withName(ConfigUtils text);

    /**
     * Sets the text for the item.
     *
     * @param text the text of the item.
     * @return the same instance for chaining.
     */
    T withNameText(String text);

    /**
     * Sets the text for the item.
     *
     * @param textId the text id of the item.
     * @return the same instance for chaining.
     */
    T withNameRes(int textId);

}
