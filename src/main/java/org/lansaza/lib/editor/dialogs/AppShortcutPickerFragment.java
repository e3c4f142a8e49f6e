/*
 * Lets the user pick an app that can create shortcuts, runs that app's shortcut-creation screen,
 * and saves the returned shortcut intent as a URI. A click builds a CREATE_SHORTCUT intent for the
 * chosen activity, keeps its label extra in shortcutLabel and starts it for a result.
 * onActivityResult takes the returned intent, adds the kept label, optionally pins VIEW intents to
 * the activity that resolves them, then saves and closes. The label goes through
 * onSaveInstanceState and onActivityCreated, so a result that arrives after the fragment is
 * recreated still gets the label.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.net.URISyntaxException;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.ActivityListHelper;

public class AppShortcutPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Serves both as the query for the list of shortcut providers and as the base intent for the
     * one started on click.
     */
    private static final Intent createShortcutIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
    private static final String logTag = KLog.getTag(AppShortcutPickerFragment.class);
    /**
     * This is the request code that onActivityResult matches, and the shown code only reads it.
     */
    private static int shortcutRequestCode = 1;
    /**
     * Read from the started intent in onItemClick and attached to the result intent.
     */
    private String shortcutLabel = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ActivityListHelper.IntentListTask(getEditorActivity(), (ViewGroup) getView()).execute(createShortcutIntent);
        ((ListView) getView().findViewById(android.R.id.list)).setOnItemClickListener(this);
        if (savedInstanceState != null) {
            // Restores the label stored by onSaveInstanceState; the list task above starts either
            // way.
            this.shortcutLabel = savedInstanceState.getString("label");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Cancelled or unrelated results are ignored, and the dialog
        // stays open.
        if (requestCode == shortcutRequestCode && resultCode == -1) {
            // The shortcut's launch intent comes back in the standard EXTRA_SHORTCUT_INTENT extra.
            Intent intent = (Intent) data.getParcelableExtra("android.intent.extra.shortcut.INTENT");
            intent.putExtra("org.lansaza.intent.label", this.shortcutLabel);
            // Only VIEW intents are resolved, and only when the environment asks for it. The
            // resolved package and class become an explicit component, so the saved URI targets
            // that activity. resolveActivity returns null when nothing matches; the broad catch
            // turns the resulting exception into a warning and leaves the intent unchanged.
            if ("android.intent.action.VIEW".equals(intent.getAction()) && KEnv.getInstance().shouldResolveComponent()) {
                try {
                    ResolveInfo resolveInfo = getEditorActivity().getPackageManager().resolveActivity(intent, 0);
                    intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                } catch (Exception e) {
                    KLog.warn(logTag, "Unable to get default resolve info for: " + intent);
                }
            }
            // Flag 1 is Intent.URI_INTENT_SCHEME, which gives an intent: URI that Intent.parseUri
            // reads back with the same flag.
            saveValue(intent.toUri(1));
            closeDialog();
        }
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.kw_fragment_list_with_progress, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ResolveInfo resolveInfo = (ResolveInfo) adapterView.getAdapter().getItem(i);
        try {
            // The helper returns a URI string, which is parsed back into an Intent with the same
            // flag so it can be started. The label extra is read from that parsed intent.
            Intent intent = Intent.parseUri(ActivityListHelper.buildIntentUri(getEditorActivity(), createShortcutIntent, resolveInfo, resolveInfo.activityInfo), 1);
            this.shortcutLabel = intent.getStringExtra("org.lansaza.intent.label");
            startActivityForResult(intent, shortcutRequestCode);
        } catch (URISyntaxException e) {
            // An unparsable URI is only logged, and the dialog stays open.
            KLog.warn(logTag, "Unable to start shortcut picker", e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("label", this.shortcutLabel);
    }
}
