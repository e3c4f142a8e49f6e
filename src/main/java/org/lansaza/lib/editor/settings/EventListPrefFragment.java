/*
 * Shows the render module's touch events as a deletable list, one TouchEventItem per event, tagged
 * with its position. The add action asks the module for a new event and appends a row for it.
 * Deletion parses the row tags back into positions and removes the events from the highest
 * position down. The fragment opts out of the global setting and supplies a touch-specific empty
 * hint.
 */
package org.lansaza.lib.editor.settings;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.TouchEventItem;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.utils.MenuBuilder;

public class EventListPrefFragment extends BaseRListPrefFragment {

    private static final String LOG_TAG2 = AppLogger.tagFor(EventListPrefFragment.class);

    @Override
    protected boolean supportsGlobal() {
        // Touch events are per module, so this list does not offer the base class's global option.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The module creates the event first, then the row gets index getItemCount(), one past the
        // last 0-based index. With three rows, the new row gets index 3.
        if (menuItem.getItemId() == R.id.action_add) {
            TouchEvent event = getRenderModule().addTouchEvent();
            addItem(new TouchEventItem(this, event, getItemCount()));
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_touch;
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();
        // A null or empty event list yields no rows.
        List<TouchEvent> events = getRenderModule().getTouchEvents();
        if (events != null && events.size() > 0) {
            for (int i = 0; i < events.size(); i++) {
                items.add(new TouchEventItem(this, events.get(i), i));
            }
        }
        return items;
    }

    @Override
    protected void onDeleteItems(String[] itemTags) {
        // Each tag is the decimal position assigned in createItems; a non-numeric tag makes
        // parseInt throw NumberFormatException.
        ArrayList<Integer> ids = new ArrayList<>();
        for (String itemTag : itemTags) {
            ids.add(Integer.parseInt(itemTag));
        }
        // Remove from the highest index down so earlier removals don't shift later ones
        Collections.sort(ids, Collections.reverseOrder());
        // For tags "1" and "3", event 3 is removed before event 1, so index 1 still points at the
        // intended event.
        for (int id : ids) {
            getRenderModule().removeTouchEvent(id);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The add icon is appended after the menu entries the base class creates.
        new MenuBuilder(getEditorActivity(), menu)
                .addIconItem(R.id.action_add, R.string.action_add, CommunityMaterial.Icon.cmd_plus);
    }

    @Override
    protected boolean canDelete() {
        // Enables deletion, which routes selected row tags to onDeleteItems.
        return true;
    }

}
