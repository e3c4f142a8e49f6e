/*
 * Builds the result intent for a home-screen shortcut that either sets a global or loads a preset.
 * The user picks an action in the spinner. onItemSelected then shows either the name and value
 * fields or the preset and widget pickers. The picked preset URI and widget index are kept as view
 * tags by onActivityResult and read back by the getters. When Save is chosen,
 * onOptionsItemSelected turns the chosen action into an intent. It stores that intent as a URI
 * string inside an intent for KProxyShortcut and returns it with the legacy EXTRA_SHORTCUT_*
 * extras. onCreate must bind the views before any of these callbacks can run.
 */
package org.lansaza.lib.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.lansaza.config.BuildEnv;
import org.lansaza.config.PresetSpace;
import org.lansaza.config.variants.PresetVariant;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.R;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.KProxyShortcut;
import org.lansaza.lib.Logger;
import org.lansaza.lib.UpdateReceiver;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.RequestCodes;
import org.lansaza.app.LoaderSearchActivity;
import navigation.ScreenNameProvider;

/**
 * The activity for preparing the intent that will be executed by a KustomShortcut
 */
public class ShortcutActivity extends DrawerActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, ScreenNameProvider {

    private static final String logTag = Logger.makeTag(ShortcutActivity.class);
    /**
     * Each code comes from RequestCodes.next(), so the preset and widget results can be told apart
     * in onActivityResult. Being static, both are assigned once, when the class loads.
     */
    private static final int widgetRequestCode = RequestCodes.next();
    private static final int presetRequestCode = RequestCodes.next();

    private EditText nameEdit;
    private EditText valueEdit;
    private Spinner actionSpinner;
    private View presetBox;
    private View widgetBox;
    private TextView presetText;
    private TextView widgetText;

    /**
     * Get the value of the preset picked by the user
     *
     * @return preset uri, or an empty string
     */
    private String getPresetUri() {
        // The URI is kept in the tag, while the text only shows the file's base name. An empty
        // string means no usable preset has been picked yet.
        return presetText.getTag() != null ? presetText.getTag().toString() : "";
    }

    /**
     * Get the entered name of the global, if a global options has been selected
     *
     * @return name if global object
     */
    private String getGlobalName() {
        return nameEdit.getEditableText().toString();
    }

    /**
     * Get the entered value of the global, if a global options has been selected
     *
     * @return value if global object
     */
    private String getGlobalValue() {
        return valueEdit.getEditableText().toString();
    }

    /**
     * Get the selected widget id if available
     *
     * @return widget number, or 0
     */
    private int getWidgetId() {
        // onActivityResult stores the index as a boxed Integer tag, and the cast unboxes it. With
        // no widget picked, the extra is sent as 0.
        return widgetText.getTag() != null ? (int) widgetText.getTag() : 0;
    }

    /**
     * Populate the spinner options used to select the action when executing the shortcut
     */
    private void populateActionSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.dialog_shortcut_actions,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(adapter);
    }

    /**
     * Trigger the intent to select a preset
     */
    private void pickPreset() {
        // The preset picker is limited to the variant matching the current environment's file
        // extension.
        startActivityForResult(LoaderSearchActivity.createIntent(PresetVariant.fromKey(ApiUtils.getEnvType().getExtension()), getPackageName()), presetRequestCode);
    }

    /**
     * Trigger the intent to select a widget id
     */
    private void pickWidget() {
        // Setting the package makes the intent resolve only within this app.
        Intent intent = new Intent("org.lansaza.APP_LOADER_SPACES");
        intent.setPackage(getPackageName());
        startActivityForResult(intent, widgetRequestCode);
    }

    @NotNull
    @Override
    public String getScreenName() {
        return "shortcut";
    }

    @NotNull
    @Override
    public String getAnalyticsName() {
        return getScreenName();
    }

    @Override
    public int getDrawerItemId() {
        // No drawer item opens this screen.
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any other request code, or a non-OK result such as a cancel, falls through. The earlier
        // selection is then kept.
        if (requestCode == presetRequestCode && resultCode == RESULT_OK) {

            String presetUri = intent.getStringExtra("kustom.extra.PRESET_URI");
            Logger.logFormatted(logTag, "Picket preset: %s", presetUri);

            // A URI that KFile does not accept leaves the label and tag unchanged, so getPresetUri
            // still returns the previous pick or an empty string.
            if (KFile.isKfileUrl(presetUri)) {
                KFile kfile = new KFile.Builder(presetUri).build();
                presetText.setText(kfile.getBaseName());
                presetText.setTag(presetUri);
            }

            // Picking a preset opens the widget picker straight away when the widget box is
            // visible and no widget is chosen yet. This chains the two picks.
            if (widgetText.getTag() == null && widgetBox.getVisibility() == View.VISIBLE) {
                pickWidget();
            }

        } else if (requestCode == widgetRequestCode && resultCode == RESULT_OK) {
            // A null space leaves the widget label and tag as they were. For example, index 3 sets
            // the text "Widget 3" and tag 3, which getWidgetId then returns.
            PresetSpace spaceId = PresetSpace.fromIntent(intent);
            if (spaceId != null) {
                // Locale.US keeps the digits in ASCII whatever the device locale is.
                widgetText.setText(String.format(Locale.US, "Widget %d", spaceId.getIndex()));
                widgetText.setTag(spaceId.getIndex());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pick_preset) {
            pickPreset();
        } else if (v.getId() == R.id.pick_widget) {
            pickWidget();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kw_activity_shortcut);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setSubtitle(getString(R.string.app_name_short));
        }

        nameEdit = findViewById(R.id.edit_name);
        valueEdit = findViewById(R.id.edit_value);
        actionSpinner = findViewById(R.id.edit_action);
        presetBox = findViewById(R.id.pick_preset_box);
        widgetBox = findViewById(R.id.pick_widget_box);
        presetText = findViewById(R.id.pick_preset);
        widgetText = findViewById(R.id.pick_widget);

        populateActionSpinner();
        actionSpinner.setOnItemSelectedListener(this);
        // Both listeners go to this activity, and onClick tells the two pickers apart by view id.
        presetBox.findViewById(R.id.pick_preset).setOnClickListener(this);
        widgetBox.findViewById(R.id.pick_widget).setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuBuilder(this, menu).addIconItem(R.id.action_save, R.string.action_save, CommunityMaterial.Icon.cmd_check);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The choice is found by comparing the item's label with the string resource, so the array
        // entry must match that string exactly. A global action shows name and value and hides
        // both pickers. Any other action shows the preset box, and also the widget box but only in
        // the widget environment.
        boolean isGlobal = actionSpinner.getSelectedItem().toString().equals(getString(R.string.shortcut_action_switch_global));
        boolean isWidget = ApiUtils.getEnvType() == KEnvType.WIDGET;
        nameEdit.setVisibility(isGlobal ? View.VISIBLE : View.GONE);
        valueEdit.setVisibility(isGlobal ? View.VISIBLE : View.GONE);
        presetBox.setVisibility(isGlobal ? View.GONE : View.VISIBLE);
        widgetBox.setVisibility(isGlobal || !isWidget ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher);
            PresetVariant variant = BuildEnv.getInstance().getVariant();

            Intent shortcutIntent;
            // This uses the same label comparison as onItemSelected, so the visible fields and the
            // extras sent always agree.
            if (actionSpinner.getSelectedItem().toString().equals(getString(R.string.shortcut_action_switch_global))) {
                shortcutIntent = new Intent(UpdateReceiver.switchGlobalAction(variant));
                shortcutIntent.putExtra("org.lansaza.extra.GLOBAL_NAME", getGlobalName());
                shortcutIntent.putExtra("org.lansaza.extra.GLOBAL_VALUE", getGlobalValue());
            } else {
                // The widget id is sent even outside the widget environment, where getWidgetId
                // gives 0 because no widget can be picked there.
                shortcutIntent = new Intent(UpdateReceiver.loadPresetActionForType(ApiUtils.getEnvType()));
                shortcutIntent.putExtra("org.lansaza.extra.PRESET_URI", getPresetUri());
                shortcutIntent.putExtra("org.lansaza.extra.WIDGET_ID", getWidgetId());
            }

            Intent intent = new Intent(this, KProxyShortcut.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The inner intent is turned into a URI_INTENT_SCHEME string so it can travel as a
            // plain string extra to KProxyShortcut.
            intent.putExtra("org.lansaza.lib.extra.INTENT_URI", shortcutIntent.toUri(Intent.URI_INTENT_SCHEME));

            Intent data = new Intent();
            data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            data.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.activity_shortcut));
            data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

            // A result is only set on Save, so otherwise the activity ends with the default
            // RESULT_CANCELED.
            setResult(RESULT_OK, data);

        }
        // This runs for every menu item, including Up, so any item closes the screen.
        finish();
        return true;
    }
}
