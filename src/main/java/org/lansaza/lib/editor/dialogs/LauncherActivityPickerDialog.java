/*
 * Picker that lists the activities of installed launcher apps in an expandable list. A background
 * task fills the list, with apps as groups and their activities as children. Tapping a child turns
 * that app/activity pair into an intent URI, stores it through setResult, and closes the dialog.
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

import org.lansaza.lib.R;
import org.lansaza.lib.Logger;
import org.lansaza.lib.utils.ActivityListHelper;

public class LauncherActivityPickerDialog extends BasePrefDialog implements ExpandableListView.OnChildClickListener {

    private static final String TAG = Logger.makeTag(LauncherActivityPickerDialog.class);

    /**
     * Intent used to query every app that has a launcher entry. It is static and shared by all
     * instances.
     */
    private static final Intent LAUNCHER_INTENT = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView returns no view when there is no container, and in that case the list setup
        // is skipped.
        if (getView() == null) {
            return;
        }
        // The task receives the fragment's root view, so it can fill the list and its progress
        // indicator there after loading.
        ActivityListHelper.IntentExpandableListTask loader = new ActivityListHelper.IntentExpandableListTask(getEditorActivity(), (ViewGroup) getView());
        loader.execute(LAUNCHER_INTENT);
        ((ExpandableListView) getView().findViewById(android.R.id.list)).setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        ExpandableListAdapter listAdapter = parent.getExpandableListAdapter();

        // These casts rely on the adapter from the loading task holding ResolveInfo groups and
        // ActivityInfo children.
        ResolveInfo group = (ResolveInfo) listAdapter.getGroup(groupPosition);
        ActivityInfo child = (ActivityInfo) listAdapter.getChild(groupPosition, childPosition);

        // No base intent is passed, unlike the app picker, so the URI is built from the chosen
        // group and child alone. Returning true marks the click as handled.
        setResult(ActivityListHelper.buildIntentUri(getEditorActivity(), null, group, child));
        dismissDialog();
        return true;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // Inflated without a parent, so the container's layout parameters are not applied.
        return inflater.inflate(R.layout.kw_fragment_list_expandable_with_progress, null);
    }
}
