/*
 * Lists the touch shortcuts found in the module tree of the edited render module. collectShortcuts
 * walks the tree depth first and adds at most one item per module, for its first intent-type touch
 * event, keyed by its position in the list. Selecting items passes their owning modules to the
 * preview. Editing a single item opens the tabbed module editor for the module that owns it.
 * Locking and copying are turned off.
 */
package org.lansaza.lib.editor.settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.ModuleTabbedEditorFragment;
import org.lansaza.lib.editor.settings.items.PrefItem;
import org.lansaza.lib.editor.settings.items.TouchActionItem;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.LayerModule;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.TouchEvent;

public class ShortcutListPrefFragment extends BaseRListPrefFragment {

    private final static String logTag = AppLogger.tagFor(ShortcutListPrefFragment.class);

    @Override
    protected boolean supportsLock() {
        return false;
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.list_empty_hint_shortcuts;
    }

    /**
     * A parent's shortcut is listed before its children's, because the module's own events are
     * checked before the recursion into a layer's children.
     */
    private void collectShortcuts(List<PrefItem> items, RenderModule module) {
        List<TouchEvent> touchEventList = module.getTouchEvents();
        if (touchEventList != null) {
            // Only the first intent action of each module is listed
            for (TouchEvent touchEvent : touchEventList) {
                if (touchEvent.getAction().isIntent()) {
                    // Mode index is 2 for LAUNCH_SHORTCUT, 1 for LAUNCH_ACTIVITY and 0 for any
                    // other intent action.
                    int actionIndex = 0;
                    TouchAction action = touchEvent.getAction();
                    if (action == TouchAction.LAUNCH_SHORTCUT) {
                        actionIndex = 2;
                    } else if (action == TouchAction.LAUNCH_ACTIVITY) {
                        actionIndex = 1;
                    }
                    // The key is the item count before adding, so keys run "0", "1", "2" in walk
                    // order; the third shortcut found gets key "2".
                    items.add(new TouchActionItem(this, Integer.toString(items.size()))
                            .setMode(actionIndex)
                            .setTouchEvent(touchEvent)
                            .setTitle(module.getTitle()));
                    break;
                }
            }
        }
        if (module instanceof LayerModule) {
            for (RenderModule child : ((LayerModule) module).getModules()) {
                collectShortcuts(items, child);
            }
        }
    }

    @Override
    protected List<PrefItem> createItems() {
        List<PrefItem> items = new ArrayList<>();
        collectShortcuts(items, this.getRenderModule());
        return items;
    }

    @Override
    protected boolean canEdit(@NonNull String[] keys) {
        // Editing needs exactly one selected key; with none or several it is disabled.
        return keys.length == 1;
    }

    @Override
    protected void onEditItem(String key) {
        TouchActionItem item = (TouchActionItem) this.findItem(key);
        if (item != null) {
            TouchEvent event = item.getTouchEvent();
            // Items whose event or module is missing are ignored, so the edit request does nothing
            // for them.
            if (event != null && event.getModule() != null) {
                this.getEditorActivity().buildEditorFragment(ModuleTabbedEditorFragment.class, event.getModule()).commit();
            }
        }
    }

    @Override
    protected void onSelectionUpdated(@NonNull String[] keys) {
        List<RenderModule> modules = new ArrayList<>();
        for (String key : keys) {
            TouchActionItem item = (TouchActionItem) this.findItem(key);
            if (item != null) {
                TouchEvent event = item.getTouchEvent();
                if (event != null && event.getModule() != null) {
                    modules.add(event.getModule());
                }
            }
        }
        // Keys without a matching item or module are skipped, and an empty selection passes an
        // empty array.
        this.getEditorActivity().updatePreviewModules(modules.toArray(new RenderModule[modules.size()]));
    }

    @Override
    protected boolean supportsCopy() {
        return false;
    }

}
