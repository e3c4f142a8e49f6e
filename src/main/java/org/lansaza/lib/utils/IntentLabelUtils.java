/*
 * Lists the apps or activities that can handle an intent and turns a chosen one into an intent URI
 * string. ResolveListTask and ActivityListTask query the package manager on a background thread.
 * One builds ResolveInfoAdapter, a flat, label-sorted list of resolving apps; the other builds
 * ActivityListAdapter, with apps as groups and their exported, enabled activities as children.
 * Each task then installs its adapter in the container's list view on the UI thread.
 * buildLabeledIntentUri combines a resolved app with one of its activities into an explicit intent
 * that carries the app label as an extra.
 */
package org.lansaza.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.AppResources;

public class IntentLabelUtils {

    /**
     * Name of the built-in intent extra field which holds the user visible title of the target intent.
     */
    public static final String INTENT_LABEL_EXTRA = "org.lansaza.intent.label";

    /**
     * The tag is derived from ActivityListAdapter, but both adapters share it through getLogTag.
     */
    private final static String LOG_TAG = AppLogger.tagFor(ActivityListAdapter.class);

    /**
     * Create an intent uri, which explicitly points at the specified target activity info, and includes a label extra
     * based on the loaded label text.
     *
     * @param context Context for loading resource labels
     * @param baseIntent Base intent to copy, or null to start from an empty intent
     * @param resolved Resolved app whose package and label are used
     * @param targetActivity Explicit component that should be launched
     * @return The intent serialized with the intent scheme
     */
    public static String buildLabeledIntentUri(Context context, Intent baseIntent, ResolveInfo resolved, ActivityInfo targetActivity) {
        // Copying the base intent keeps the caller's instance unchanged while the component and
        // label extra are set.
        final Intent targetIntent = baseIntent != null ? new Intent(baseIntent) : new Intent();
        // The component package comes from the resolved app and the class name from
        // targetActivity, so targetActivity should belong to that package, as the children of
        // ActivityListAdapter do. The label is the app's label, not the activity's. toUri with
        // URI_INTENT_SCHEME keeps extras, so the label survives when the string is parsed back.
        return targetIntent
                .setComponent(new ComponentName(resolved.activityInfo.packageName, targetActivity.name))
                .putExtra(INTENT_LABEL_EXTRA, resolved.loadLabel(context.getPackageManager()))
                .toUri(Intent.URI_INTENT_SCHEME);
    }

    /**
     * Flat adapter over every activity that matches a query intent, with one row per ResolveInfo
     * showing its label and icon. Its constructor is private, and within this class only
     * ResolveListTask builds it, off the UI thread.
     */
    public static class ResolveInfoAdapter extends BaseAdapter {

        private final Context context;
        private final PackageManager packageManager;
        private List<ResolveInfo> items;

        /**
         * Compares plain label strings with String.compareTo, so the order is case-sensitive:
         * "Zebra" sorts before "apple". Labels are loaded again on every comparison.
         */
        private Comparator<ResolveInfo> comparator = new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                return lhs.loadLabel(packageManager).toString().compareTo(rhs.loadLabel(packageManager).toString());
            }
        };

        private ResolveInfoAdapter(Context context, Intent queryIntent) {
            this.items = new LinkedList<>();
            this.context = context;
            this.packageManager = context.getPackageManager();

            // The query result replaces the empty list set above and is sorted in place.
            items = packageManager.queryIntentActivities(queryIntent, 0);
            Collections.sort(items, comparator);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the hash of ResolveInfo.toString, so two entries can share an id if
            // their strings' hashes collide.
            return items.get(position).toString().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.layout.kw_icon_list_item, viewGroup, false);
            }

            final ResolveInfo resolveInfo = items.get(position);

            final TextView title = convertView.findViewById(AppResources.Ids.title);
            title.setText(resolveInfo.loadLabel(packageManager));
            final TextView description = convertView.findViewById(AppResources.Ids.description);
            // The description line is always hidden in this flat list.
            description.setVisibility(View.GONE);
            try {
                final ImageView icon = convertView.findViewById(AppResources.Ids.icon);
                icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
            } catch (OutOfMemoryError e) {
                AppLogger.warn(getLogTag(), "Unable to load app icon");
            }
            return convertView;
        }
    }

    private static String getLogTag() {
        return LOG_TAG;
    }
    /**
     * Expandable adapter with one group per app and that app's exported, enabled activities as
     * children. The group order in groupList is fixed in the constructor, and every position-based
     * lookup goes through it into activitiesByApp.
     */
    public static class ActivityListAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final PackageManager packageManager;
        private TreeMap<ResolveInfo, ArrayList<ActivityInfo>> activitiesByApp;

        private LinkedList<ResolveInfo> groupList;

        private Comparator<ResolveInfo> labelComparator = new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                int result = lhs.loadLabel(packageManager).toString().compareTo(rhs.loadLabel(packageManager).toString());
                if (result != 0)
                    return result;
                return lhs.activityInfo.packageName.compareTo(rhs.activityInfo.packageName);
            }
        };

        private ActivityListAdapter(Context context, Intent queryIntent) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(queryIntent, 0);

            // Keys are compared by label, then by package name, so two apps whose labels compare
            // equal keep separate keys.
            activitiesByApp = new TreeMap<>(labelComparator);

            // Each resolved app's full activity list is read. A package that has vanished, or that
            // has no activity array, throws and is skipped by the catch below. Apps without any
            // exported, enabled activity get no group.
            for (ResolveInfo resolveInfo : resolveInfoList) {
                try {
                    PackageInfo pi = packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_ACTIVITIES);
                    final ArrayList<ActivityInfo> exportedActivities = new ArrayList<>();
                    for (ActivityInfo info : pi.activities)
                        if (info.exported && info.enabled)
                            exportedActivities.add(info);
                    if (exportedActivities.size() > 0)
                        activitiesByApp.put(resolveInfo, exportedActivities);
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                    // Skip packages that cannot be inspected
                }
            }

            // A snapshot of the keys in label order. Later positions index into it, so the map
            // must not change after this point.
            groupList = new LinkedList<>(activitiesByApp.keySet());
        }

        /**
         * Shared row binder. indentLevel 1 shows only the first spacer, 2 shows both, and 0 hides
         * both; groups pass 1 and children pass 2. The icon always comes from the app's
         * ResolveInfo, so activity rows show the app icon.
         */
        private View bindRow(View convertView, ViewGroup parent, ResolveInfo resolveInfo, CharSequence label, CharSequence description, int indentLevel) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(AppResources.layout.kw_icon_list_item, parent, false);
            }

            // Adjust indent according to level
            convertView.findViewById(AppResources.Ids.spacer1).setVisibility(indentLevel > 0 ? View.VISIBLE : View.GONE);
            convertView.findViewById(AppResources.Ids.spacer2).setVisibility(indentLevel > 1 ? View.VISIBLE : View.GONE);

            final TextView title = convertView.findViewById(AppResources.Ids.title);
            title.setText(label);
            final TextView descriptionView = convertView.findViewById(AppResources.Ids.description);
            descriptionView.setText(description);
            try {
                final ImageView icon = convertView.findViewById(AppResources.Ids.icon);
                icon.setImageDrawable(resolveInfo.loadIcon(packageManager));
            } catch (OutOfMemoryError e) {
                AppLogger.warn(getLogTag(), "Unable to load app icon");
            }
            return convertView;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return activitiesByApp.get(groupList.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids encode the group in thousands: group 0, child 5 gives 1005, and group 1,
            // child 5 gives 2005. Ids stay distinct only while every group has fewer than 1000
            // children.
            return (groupPosition + 1) * 1000 + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ResolveInfo parentResolve = (ResolveInfo) getGroup(groupPosition);
            ActivityInfo targetActivity = (ActivityInfo) getChild(groupPosition, childPosition);
            // Activity rows show the activity label as the title and the fully qualified class
            // name as the description.
            return bindRow(convertView, parent, parentResolve, targetActivity.loadLabel(packageManager), targetActivity.name, 2);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return activitiesByApp.get(groupList.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ResolveInfo parentResolve = (ResolveInfo) getGroup(groupPosition);
            // Group rows describe the app by its activity count, for example "3 activities".
            return bindRow(convertView, parent, parentResolve, parentResolve.loadLabel(packageManager),
                    getChildrenCount(groupPosition) + " activities", 1);
        }

        @Override
        public boolean hasStableIds() {
            // Group ids are plain positions, so they are declared unstable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Builds a ResolveInfoAdapter in the background for the first intent passed to execute, so
     * execute needs at least one intent. onPostExecute runs on the UI thread and expects the
     * container to hold views with android.R.id.progress and android.R.id.list, the latter a
     * ListView. It hides the progress view and shows the list.
     */
    public static class ResolveListTask extends AsyncTask<Intent, Void, ListAdapter> {
        private final Context context;
        private final ViewGroup container;

        public ResolveListTask(Context context, ViewGroup container) {
            super();
            this.context = context;
            this.container = container;
        }

        @Override
        protected ListAdapter doInBackground(Intent... params) {
            return new ResolveInfoAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ListAdapter listAdapter) {
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ListView listView = container.findViewById(android.R.id.list);
            listView.setAdapter(listAdapter);
            listView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Follows the same flow as ResolveListTask but builds the grouped ActivityListAdapter, so the
     * android.R.id.list view must be an ExpandableListView.
     */
    public static class ActivityListTask extends AsyncTask<Intent, Void, ExpandableListAdapter> {
        private final Context context;
        private final ViewGroup container;

        public ActivityListTask(Context context, ViewGroup container) {
            super();
            this.context = context;
            this.container = container;
        }

        @Override
        protected ExpandableListAdapter doInBackground(Intent... params) {
            return new ActivityListAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ExpandableListAdapter expandableListAdapter) {
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ExpandableListView listView = container.findViewById(android.R.id.list);
            listView.setAdapter(expandableListAdapter);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
