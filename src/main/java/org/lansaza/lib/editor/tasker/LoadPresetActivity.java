/*
 * Screen for a Tasker-style plug-in that lets the user pick a preset and, in the widget
 * environment, first a space, then returns a settings bundle and a short blurb. onCreate starts
 * either the space picker or the preset picker. A space result stores the space number and opens
 * the preset picker. A preset result stores the name and URI and calls finish. finish sets the
 * result intent only when the screen is not cancelled and both name and URI are non-empty.
 */
package org.lansaza.lib.editor.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.lansaza.config.BuildEnv;
import org.lansaza.config.KSpaceId;
import org.lansaza.lib.AppResourceIds;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.KEnvType;
import org.lansaza.lib.KFile;
import org.lansaza.lib.Logger;
import org.lansaza.lib.PluginInstaller;
import org.lansaza.lib.utils.RequestCodes;

public class LoadPresetActivity extends BaseTaskerActivity {

    private static final String TAG = Logger.makeTag(LoadPresetActivity.class);
    private static final int PRESET_REQUEST_CODE = RequestCodes.next();
    /**
     * onActivityResult tells the two picker results apart by these codes.
     */
    private static final int SPACES_REQUEST_CODE = 34234;

    /**
     * Empty means nothing was chosen, and finish then sets no result.
     */
    private String presetName = "";
    private String presetUri = "";
    /**
     * Stays 0 unless a space result arrives, and is sent as is otherwise.
     */
    private int widgetId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResourceIds.Layout.kw_activity_tasker_preset);


        // Setup the actionbar
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            // A failure setting the subtitle is logged and does not stop the screen from opening.
            try {
                getActionBar().setSubtitle(AppResourceIds.StringIds.editor_activity_tasker_preset);
            } catch (Exception e) {
                Logger.error(TAG, "Error setting up action bar", e);
            }
        }

        // Spaces are only picked in the widget environment
        if (ApiUtils.getEnvType() == KEnvType.WIDGET) {
            widgetId = 0;
            launchSpacePicker();
        } else {
            pickPreset();
        }

    }

    /**
     * Keeps at most the first 50 characters: a 60-character text becomes its first 50, while a
     * 50-character one is unchanged. text must not be null.
     */
    static String truncateBlurb(String text) {
        if (text.length() > 50) {
            text = text.substring(0, 50);
        }
        return text;
    }

    private void pickPreset() {
        PluginInstaller.launchPicker(this, BuildEnv.getInstance().getPresetSpec(), PRESET_REQUEST_CODE);
    }

    private void launchSpacePicker() {
        Intent i = new Intent("org.lansaza.APP_LOADER_SPACES");
        // setPackage limits the intent to activities in this app.
        i.setPackage(getPackageName());
        startActivityForResult(i, SPACES_REQUEST_CODE);
    }

    @Override
    public void finish() {
        if (!isCanceled() &&
                !TextUtils.isEmpty(presetName) &&
                !TextUtils.isEmpty(presetUri)) {

            final Intent resultIntent = new Intent();
            final Bundle resultBundle = org.lansaza.lib.tasker.TaskerBundle.forPreset(getApplicationContext(), presetUri, widgetId);
            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);

            // Example: name "Sunset" gives "Set: 'Sunset'" (13 characters). With widget id 2 this
            // becomes "Set: 'Sunset' on widgetId: 2" (28 characters); each step is cut to 50.
            String blurb = truncateBlurb("Set: '" + presetName + "'");
            if (ApiUtils.getEnvType() == KEnvType.WIDGET) {
                blurb = truncateBlurb(blurb + " on widgetId: " + widgetId);
            }

            resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", blurb);
            setResult(RESULT_OK, resultIntent);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PRESET_REQUEST_CODE && resultCode == RESULT_OK) {
            String result = data.getStringExtra("kustom.extra.PRESET_URI");
            Logger.log(TAG, "Picket preset: %s", result);
            // Only a URI that passes isKfileUrl is stored. Otherwise name and URI keep their
            // earlier values, and finish still runs.
            if (KFile.isKfileUrl(result)) {
                presetName = new KFile.KFileBuilder(result).build().getName();
                presetUri = result.toString();
            }
            finish();

        } else if (requestCode == SPACES_REQUEST_CODE && resultCode == RESULT_OK) {
            KSpaceId id = KSpaceId.fromIntent(data);
            // With no space id in the result, widgetId is unchanged and the preset picker is not
            // opened.
            if (id != null) {
                widgetId = id.getSpaceNumber();
                pickPreset();
            }
        }
    }

}
