/*
 * Turns one GlobalVar into a settings row whose editor depends on the variable's type.
 * createPrefView picks the kind of preference in a switch over that type, then sets the context,
 * icon and title. onBindPrefView refreshes the title and description and, for NUMBER and LIST,
 * re-applies bounds or entries from the variable. The view type is the global type's ordinal, and
 * the casts in onBindPrefView rely on each view type getting the class that createPrefView builds
 * for it.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.MapPreference;
import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.render.GlobalVar;

public class GlobalItem extends PrefItem<GlobalItem,BasePreference> {

    private final GlobalVar globalVar;

    public GlobalItem(@NonNull GlobalRListPrefFragment fragment, @NonNull GlobalVar globalVar) {
        // The row's key is the variable's own key, and the same key is passed to whatever
        // preference the factory builds.
        super(fragment, globalVar.getKey());
        this.globalVar = globalVar;

        setClickable(true);
        setValueVisible(true);
    }

    public GlobalVar getGlobalVar() {
        return globalVar;
    }

    @Override
    public int getType() {
        return globalVar.getType().ordinal();
    }

    @NonNull
    @Override
    public BasePreference createPrefView() {
        PreferenceFactory factory = createPrefBuilder();
        BasePreference prefView;

        // Each case chooses the editor for the type: COLOR gets a toggle, FONT a check, TEXT and
        // SECRET multiline text with setSecret(true) added for SECRET, and ANCHORMODE an enum list
        // over AnchorMode. A type with no case throws IllegalArgumentException.
        switch (globalVar.getType()) {
            case COLOR:
                prefView = factory.createToggle(globalVar.getKey());
                break;
            case NUMBER:
                prefView = factory.createNumber(globalVar.getKey())
                        .setMinValue(globalVar.getMinValue())
                        .setMaxValue(globalVar.getMaxValue())
                        .setDefaultValue(10);
                break;
            case SWITCH:
                prefView = factory.createSwitch(globalVar.getKey());
                break;
            case LIST:
                prefView = factory.createMap(globalVar.getKey())
                        .setEntries(globalVar.getEntries());
                break;
            case FONT:
                prefView = factory.createCheck(globalVar.getKey());
                break;
            case TEXT:
                prefView = factory.createText(globalVar.getKey())
                        .setMultiline(true);
                break;
            case SECRET:
                prefView = factory.createText(globalVar.getKey())
                        .setSecret(true)
                        .setMultiline(true);
                break;
            case BITMAP:
                prefView = factory.createBitmapPicker(globalVar.getKey());
                break;
            case FOLDER:
                prefView = factory.createFolder(globalVar.getKey());
                break;
            case ANCHORMODE:
                prefView = factory.createList(globalVar.getKey())
                    .setEnumClass(AnchorMode.class);
                break;
            default:
                throw new IllegalArgumentException("Unhandled Global Type: " + globalVar.getType());
        }

        // Marks the view as belonging to the global settings context before it is returned.
        prefView.setPrefContext("global");
        prefView.setIcon(globalVar.getType().getIcon());
        prefView.setTitle(globalVar.getTitle());
        return prefView;
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        BasePreference prefView = holder.getPrefView();
        prefView.setTitle(globalVar.getTitle());
        prefView.setDescription(globalVar.getDescription());

        // Only NUMBER and LIST re-read data from the variable here; the other types get just the
        // title and description set above.
        switch (globalVar.getType()) {
            case NUMBER:
                NumberPreference numberPref = (NumberPreference) prefView;
                numberPref.setMinValue(globalVar.getMinValue());
                numberPref.setMaxValue(globalVar.getMaxValue());
                break;
            case LIST:
                MapPreference mapPref = (MapPreference) prefView;
                mapPref.setEntries(globalVar.getEntries());
                break;
            default:
                break;
        }
    }
}
