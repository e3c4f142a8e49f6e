/*
 * Lets the user pick one activity of an installed launcher app from a two-level list in which each
 * group entry is a ResolveInfo and each child entry is an ActivityInfo. onCreateView inflates an
 * expandable list layout with a progress view. onActivityCreated hands the MAIN/LAUNCHER query
 * intent and the root view to a background list task, then registers this fragment for child
 * clicks. A child click builds an intent URI from the chosen group and child, saves it and closes
 * the dialog.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.ActivityListHelper;

public class ActivityListPickerFragment extends BaseDialogFragment implements ExpandableListView.OnChildClickListener {
    private static final Intent launcherIntent;
    private static final String logTag = KLog.getTag(ActivityListPickerFragment.class);

    static {
        // The query intent is built once for the class and matches the entries a device launcher
        // shows.
        launcherIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both this call and the listener registration below depend on the view that onCreateView
        // returned.
        new ActivityListHelper.IntentExpandableListTask(getEditorActivity(), (ViewGroup) getView()).execute(launcherIntent);
        ((ExpandableListView) getView().findViewById(android.R.id.list)).setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        // Groups are cast to ResolveInfo and children to ActivityInfo, so the adapter set up by
        // the list task must hold those types.
        ResolveInfo applicationInfo = (ResolveInfo) adapter.getGroup(groupPosition);
        ActivityInfo activityInfo = (ActivityInfo) adapter.getChild(groupPosition, childPosition);
        // No base intent is passed here, while the flat app picker passes its launcher intent.
        saveValue(ActivityListHelper.buildIntentUri(getEditorActivity(), null, applicationInfo, activityInfo));
        closeDialog();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.kw_fragment_list_expandable_with_progress, null);
    }
}
