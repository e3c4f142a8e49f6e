/*
 * Callback that receives a clicked SelectableItem together with the view that was clicked.
 */
package app.items;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(SelectableItem item, View view);

}
