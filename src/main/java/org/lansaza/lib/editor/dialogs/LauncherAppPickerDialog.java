/*
 * Picker that lists launchable apps in a flat list filled by a background task. Tapping an app
 * stores an intent URI, built from the launcher intent and that app's main activity, through
 * setResult and then closes the dialog.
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

import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.ActivityListHelper;

public class LauncherAppPickerDialog extends BasePrefDialog implements AdapterView.OnItemClickListener {

    private static final String TAG = Logger.makeTag(LauncherAppPickerDialog.class);
    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading runs in the background, while the click listener is set right away on the same
        // list.
        ActivityListHelper.IntentListTask loader = new ActivityListHelper.IntentListTask(getEditorActivity(), (ViewGroup) getView());
        loader.execute(LAUNCHER_INTENT);
        ((ListView) getView().findViewById(android.R.id.list)).setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each list item is a ResolveInfo; its activityInfo names the activity that will be
        // launched.
        ResolveInfo info = (ResolveInfo) adapterView.getAdapter().getItem(position);
        setResult(ActivityListHelper.buildIntentUri(getEditorActivity(), LAUNCHER_INTENT, info, info.activityInfo));
        dismissDialog();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No container means no view is created for this fragment.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_fragment_list_with_progress, null);
    }

}
