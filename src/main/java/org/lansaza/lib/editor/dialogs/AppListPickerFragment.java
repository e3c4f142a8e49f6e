/*
 * Lets the user pick an installed launcher app from a flat list and stores it as an intent URI.
 * onCreateView inflates a list layout with a progress view. onActivityCreated passes the
 * MAIN/LAUNCHER intent and the root view to a background list task and listens for item clicks. A
 * click builds the URI from the chosen ResolveInfo and its activity, saves it and closes the
 * dialog.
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

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.ActivityListHelper;

public class AppListPickerFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Used both for the list query and as the base intent of the saved URI, so both rest on the
     * same intent.
     */
    private static final Intent mainLauncherIntent = new Intent("android.intent.action.MAIN")
            .addCategory("android.intent.category.LAUNCHER");
    private static final String logTag = KLog.getTag(AppListPickerFragment.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ActivityListHelper.IntentListTask(getEditorActivity(), (ViewGroup) getView()).execute(mainLauncherIntent);
        ((ListView) getView().findViewById(android.R.id.list)).setOnItemClickListener(this);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.kw_fragment_list_with_progress, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each list item is a ResolveInfo, and its own activityInfo is passed as the activity to
        // launch.
        ResolveInfo resolveInfo = (ResolveInfo) adapterView.getAdapter().getItem(i);
        saveValue(ActivityListHelper.buildIntentUri(getEditorActivity(), mainLauncherIntent, resolveInfo, resolveInfo.activityInfo));
        closeDialog();
    }
}
