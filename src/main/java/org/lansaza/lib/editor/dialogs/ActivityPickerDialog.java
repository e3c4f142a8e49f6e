/*
 * Lets the user pick one launcher activity on the device and stores it as the edited value. Once
 * the activity exists, it hands the launcher intent and the fragment's root view to
 * IntentLabelUtils.ResolveListTask and listens for taps on the standard list inside the inflated
 * layout. A tap reads the tapped adapter item as a ResolveInfo, turns it into a labeled intent URI
 * with the same launcher intent, writes it through applyValue and closes the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.IntentLabelUtils;

/**
 * Dialog that let's you choose between launchable icons on the device
 */
public class ActivityPickerDialog extends BaseIntentPickerDialog implements AdapterView.OnItemClickListener {

    private static final String TAG = AppLogger.makeLogTag(ActivityPickerDialog.class);
    /**
     * Used both as the query for the list task and as the base intent of the stored URI, so both
     * steps refer to the same launcher intent.
     */
    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new IntentLabelUtils.ResolveListTask(getEditorActivity(), (ViewGroup)getView()).execute(LAUNCHER_INTENT);
        ListView listView = getView().findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast needs the adapter that the list task installs to hold ResolveInfo items.
        ResolveInfo info = (ResolveInfo) parent.getAdapter().getItem(position);
        applyValue(IntentLabelUtils.buildLabeledIntentUri(getEditorActivity(), LAUNCHER_INTENT, info, info.activityInfo));
        closeDialog();
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Without a parent container no view is created and the fragment shows nothing.
            return null;
        }
        // Inflated with a null root, which is why the InflateParams lint warning is suppressed.
        return inflater.inflate(AppResources.layout.kw_fragment_list_with_progress, null);
    }
}
