/*
 * Settings list item that shows a RenderModule, keyed by the module's id. The preference comes
 * from the factory's module builder, and every bind copies the module's icon, title and summary
 * onto it. The overrides make the item neither sortable nor draggable, whatever the base class has
 * set.
 */
package org.lansaza.lib.editor.settings.items;

import java.util.List;

import org.lansaza.lib.editor.preference.ModulePreference;
import org.lansaza.lib.editor.preference.Preference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.UniqueStaticID;

@SuppressWarnings("unused")
public class ModuleItem extends PreferenceItem<ModuleItem, Preference> {

    private static final int typeId = UniqueStaticID.nextId();

    private final RenderModule module;

    public ModuleItem(BaseRListPrefFragment fragment, RenderModule module) {
        // The module's id becomes the key, so the module must be non-null when the item is
        // constructed.
        super(fragment, module.getId());
        this.module = module;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    /**
     * Bind requires the holder's preference to be a ModulePreference, even though createPreference
     * declares only Preference.
     */
    @Override
    protected void onBindPreference(ViewHolder vh, List<Object> payloads) {
        ((ModulePreference) vh.getPreference())
                .setIcon(module.getIcon())
                .setTitle(module.getTitle())
                .setSummary(module.getSummary());
    }

    @Override
    public Preference createPreference() {
        return createFactory().createModule(getKey());
    }

    public RenderModule getModule() {
        return module;
    }
}
