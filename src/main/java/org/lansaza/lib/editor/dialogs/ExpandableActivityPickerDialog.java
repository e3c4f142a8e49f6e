/*
 * Lets the user pick a single activity of a launchable app through a two-level list and stores it
 * as the edited value. Once the activity exists, it gives the launcher intent and the root view to
 * IntentLabelUtils.ActivityListTask and listens for child clicks on the expandable list. Each
 * group is read as a ResolveInfo and each child as an ActivityInfo. A child click builds a labeled
 * intent URI from both with no base intent, writes it through applyValue and closes the dialog.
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

import androidx.annotation.Nullable;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.IntentLabelUtils;

public class ExpandableActivityPickerDialog extends BaseIntentPickerDialog implements ExpandableListView.OnChildClickListener {

    private static final String TAG = AppLogger.makeLogTag(ExpandableActivityPickerDialog.class);
    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stops when onCreateView produced no view because there was no container.
        if (getView() == null) {
            return;
        }
        new IntentLabelUtils.ActivityListTask(getEditorActivity(), (ViewGroup)getView()).execute(LAUNCHER_INTENT);
        ExpandableListView listView = getView().findViewById(android.R.id.list);
        listView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        ResolveInfo info = (ResolveInfo) adapter.getGroup(groupPosition);
        // The casts need the adapter installed by the list task to hold ResolveInfo groups and
        // ActivityInfo children.
        ActivityInfo activity = (ActivityInfo) adapter.getChild(groupPosition, childPosition);
        // Passes no base intent, unlike the flat picker, together with the group's ResolveInfo and
        // the chosen child activity.
        applyValue(IntentLabelUtils.buildLabeledIntentUri(getEditorActivity(), null, info, activity));
        closeDialog();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Inflated with a null root, so the InflateParams lint warning is suppressed.
        return inflater.inflate(AppResources.layout.kw_fragment_list_expandable_with_progress, null);
    }
}
