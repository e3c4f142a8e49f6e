package adapters;

import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

/**
 * Item adapter of the settings lists: a FastItemAdapter whose item filter runs again when a value
 * other rows depend on changes.
 */
public class ItemListAdapter<Item extends IItem> extends FastItemAdapter<Item> {

    /**
     * The value under key changed: the filter runs again with its current constraint, so rows
     * whose visibility rules read that value are shown or hidden.
     */
    public void notifyKeyChanged(String key) {
        getItemFilter().filter(getItemFilter().getConstraint());
    }
}
