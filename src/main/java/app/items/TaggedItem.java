package app.items;

/**
 * Just a tagged state.
 */
public interface TaggedItem<T> {

    /**
     * Gets the tag.
     *
     * @return the tag.
     */
    Object getTag();

    /**
     * Sets the tag.
     *
     * @param tag the tag to set.
     * @return the same instance for chaining.
     */
    T withTag(Object tag);

}
