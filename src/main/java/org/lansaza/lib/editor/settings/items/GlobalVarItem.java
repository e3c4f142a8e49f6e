/*
 * Turns one GlobalVar into a settings row whose preference widget depends on the variable's type.
 * createPrefView picks and configures the widget when a view is built, while onBindPrefView
 * refreshes the title, description and type-specific limits or options each time a row is bound.
 * getType reports the type's ordinal, so rows are grouped by variable type.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.ListPreference2;
import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.render.GlobalVar;

public class GlobalVarItem extends PrefItem<GlobalVarItem, BasePreference> {

    private final GlobalVar globalVar;

    /**
     * The item key is the variable's key, and the same key names the preference created below.
     */
    public GlobalVarItem(@NonNull GlobalRListPrefFragment prefFragment, @NonNull GlobalVar globalVar) {
        super(prefFragment, globalVar.getKey());
        this.globalVar = globalVar;
        withIsDraggable(true);
        withSelectable(true);
    }

    @Override
    protected void onBindPrefView(PrefItem.PrefViewHolder holder, List<Object> payloads) {
        BasePreference preference = holder.getPrefView();
        preference.setTitle(globalVar.getTitle());
        preference.setDescriptionText(globalVar.getDescription());
        // The casts hold only if the holder's view was built by createPrefView for the same
        // variable type; other types need nothing beyond title and description here.
        switch (globalVar.getType()) {
            case NUMBER:
                ((NumberPreference)preference)
                        .setMinValue(globalVar.getMinValue())
                        .setMaxValue(globalVar.getMaxValue());
                break;
            case LIST:
                ((ListPreference2)preference)
                        .setOptions(globalVar.getAttributes());
                break;
            default:
                break;
        }
    }


    public GlobalVar getGlobalVar() {
        return globalVar;
    }

    @Override
    public int getType() {
        // Depends on the enum's declaration order, so reordering the type constants changes these
        // values.
        return globalVar.getType().ordinal();
    }

    @NonNull
    @Override
    public BasePreference createPrefView() {
        PreferenceFactory factory = createPrefBuilder();
        BasePreference preference;
        switch (globalVar.getType()) {
            case COLOR:
                preference = factory.addColorPreference(globalVar.getKey());
                break;

            case NUMBER:
                preference = factory.addNumberPreference(globalVar.getKey())
                        .setMinValue(globalVar.getMinValue())
                        .setMaxValue(globalVar.getMaxValue())
                        .setFastStep(10);
                break;

            case SWITCH:
                preference = factory.addSwitchPreference(globalVar.getKey());
                break;

            case LIST:
                preference = factory.addListPreference2(globalVar.getKey())
                        .setOptions(globalVar.getAttributes());
                break;

            case FONT:
                preference = factory.addFontPreference(globalVar.getKey());
                break;

            case TEXT:
                preference = factory.addTextPreference(globalVar.getKey())
                        .setBbCodeEnabled(true);
                break;

            case SECRET:
                // SECRET is a text preference with masked input, otherwise set up like TEXT.
                preference = factory.addTextPreference(globalVar.getKey())
                        .setMasked(true)
                        .setBbCodeEnabled(true);
                break;

            case BITMAP:
                preference = factory.createBitmapPicker(globalVar.getKey());
                break;

            case FOLDER:
                preference = factory.addFolderPreference(globalVar.getKey());
                break;

            case ANCHORMODE:
                // Options come from the AnchorMode enum rather than from the variable's
                // attributes.
                preference = factory.addListPreference(globalVar.getKey())
                        .setEnumClass(AnchorMode.class);
                break;

            default:
                // Any type without a case here, such as a newly added constant, fails when its row
                // is created.
                throw new IllegalArgumentException("Unhandled Global Type: " + globalVar.getType());
        }
        // Applied to every branch's result, so each widget gets the same context tag, its type's
        // icon and the variable's title.
        preference.setPrefContext("global");
        preference.setIcon(globalVar.getType().getIcon());
        preference.setTitle(globalVar.getTitle());
        return preference;
    }
}
