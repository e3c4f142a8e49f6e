/*
 * Shows a RenderModule as a row keyed by the module's id. createPrefView makes a module
 * preference, and onBindPrefView fills in the module's icon, title and summary each time, so
 * changes to the module show on the next bind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.ModulePreference;
import org.lansaza.lib.editor.settings.BaseRListPrefFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.RequestCodes;

public class RenderModuleItem extends PrefItem<RenderModuleItem,BasePreference> {
    private static final int typeId = RequestCodes.next();

    private final RenderModule renderModule;

    public RenderModuleItem(@NonNull BaseRListPrefFragment fragment, @NonNull RenderModule renderModule) {
        super(fragment, renderModule.getId());
        this.renderModule = renderModule;
    }

    public RenderModule getRenderModule() {
        return renderModule;
    }

    @Override
    public int getType() {
        return typeId;
    }

    @NonNull
    @Override
    public BasePreference createPrefView() {
        return createPrefBuilder().addModulePreference(getKey());
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        ((ModulePreference) holder
            .getPrefView())
            .setIcon(renderModule.getIcon())
            .setTitle(renderModule.getTitle())
            .setDescription(renderModule.getSummary());
    }

    /**
     * Both overrides return false whatever setClickable or setValueVisible were given, so the row
     * never takes clicks or shows a value.
     */
    @Override
    public boolean isClickable() {
        return false;
    }

    @Override
    public boolean isValueVisible() {
        return false;
    }
}
