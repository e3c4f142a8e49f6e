package app.items;

/**
 * The possibility of something if it is selectable / selected.
 */
public interface Selectable<T> {

    /**
     * Gets if the element is selected.
     *
     * @return true if the element is selected, otherwise false.
     */
    boolean isSelected();

    /**
     * Sets if the element is selected.
     *
     * @return the same item with new selection state for chaining.
     */
    T withSelected(boolean state);

}
