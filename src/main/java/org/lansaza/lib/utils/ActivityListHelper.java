/*
 * Lists the activities that answer a query intent, in two forms. Each AsyncTask builds its adapter
 * in doInBackground, so the package manager queries run off the UI thread. In onPostExecute it
 * hides the android.R.id.progress view in its container and hands the adapter to the
 * android.R.id.list view. The expandable adapter groups matching apps by label and lists each
 * app's exported, enabled activities as children. The flat adapter lists the query results sorted
 * by label, and buildIntentUri turns a chosen app and activity into an intent URI string.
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

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;

public class ActivityListHelper {

    /**
     * Built from the expandable adapter's class, but every nested class uses it through getLogTag.
     */
    private static final String logTag = KLog.makeLogTag(IntentExpandableListAdapter.class);

    static String getLogTag() {
        return logTag;
    }

    /**
     * Copies original when one is given, so the caller's intent is left unchanged. The copy is
     * pointed at activity.name inside group's package, and group's app label is stored under the
     * "org.lansaza.intent.label" extra. The result is the intent: scheme URI of that copy, and
     * group and activity must be non-null.
     */
    public static String buildIntentUri(Context context, Intent original, ResolveInfo group, ActivityInfo activity) {
        Intent info = original != null ? new Intent(original) : new Intent();
        info.setComponent(new ComponentName(group.activityInfo.packageName, activity.name));
        info.putExtra("org.lansaza.intent.label", group.loadLabel(context.getPackageManager()));
        return info.toUri(Intent.URI_INTENT_SCHEME);
    }

    public static class IntentExpandableListTask extends AsyncTask<Intent, Void, ExpandableListAdapter> {

        private final Context context;
        private final ViewGroup container;

        public IntentExpandableListTask(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        @Override
        protected ExpandableListAdapter doInBackground(Intent... params) {
            KLog.debug(getLogTag(), "Loading activities...");
            // Only the first intent passed to execute is used, and at least one is required.
            return new IntentExpandableListAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ExpandableListAdapter adapter) {
            KLog.debug(getLogTag(), "Activities loaded");
            // The container must hold a progress view and an ExpandableListView with these
            // platform ids. The progress view is hidden only after loading ends.
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ExpandableListView listView = (ExpandableListView) container.findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each group is a ResolveInfo from the query, and its children are the exported, enabled
     * activities of that app's package. Children can therefore include activities the query intent
     * does not match. All contents are fixed in the constructor.
     */
    public static class IntentExpandableListAdapter extends BaseExpandableListAdapter {

        private final Context context;
        private final PackageManager packageManager;
        /**
         * The keys are ordered by app label, then by package name, so two apps with equal labels
         * keep separate keys.
         */
        private TreeMap<ResolveInfo, ArrayList<ActivityInfo>> groupedActivities;
        /**
         * Holds the map keys in comparator order so that positions can be used as indexes.
         */
        private LinkedList<ResolveInfo> groups;

        /**
         * Labels are loaded on every comparison. Two results from the same package compare equal,
         * so the map keeps one group per package. A later put keeps the first key and replaces its
         * list with an equal list.
         */
        private Comparator<ResolveInfo> labelComparator = new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                int result = a.loadLabel(packageManager).toString().compareTo(b.loadLabel(packageManager).toString());
                if (result != 0)
                    return result;
                return a.activityInfo.packageName.compareTo(b.activityInfo.packageName);
            }
        };

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groupedActivities.get(groups.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2, child 3 gives 3003. Ids stay distinct while each group has fewer
            // than 1000 children, and hasStableIds reports false.
            return ((groupPosition + 1) * 1000) + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ResolveInfo group = (ResolveInfo) getGroup(groupPosition);
            ActivityInfo child = (ActivityInfo) getChild(groupPosition, childPosition);
            // Level 2 shows both spacers, which indents children one step past groups. The icon is
            // the app's, not the activity's.
            return bindItemView(convertView, parent, group, child.loadLabel(packageManager), child.name, 2);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupedActivities.get(groups.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ResolveInfo group = (ResolveInfo) getGroup(groupPosition);
            // The subtitle is the child count, for example "3 activities".
            return bindItemView(convertView, parent, group, group.loadLabel(packageManager), getChildrenCount(groupPosition) + " activities", 1);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Runs on the task's background thread. A result is dropped without notice if its package
         * cannot be read or throws any runtime exception while being read, which includes a null
         * activities array when the package declares none. Apps with no exported, enabled activity
         * get no group.
         */
        private IntentExpandableListAdapter(Context context, Intent queryIntent) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            List<ResolveInfo> resolveList = packageManager.queryIntentActivities(queryIntent, 0);
            groupedActivities = new TreeMap<>(labelComparator);

            for (ResolveInfo intentGroup : resolveList) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(intentGroup.activityInfo.packageName, PackageManager.GET_ACTIVITIES);
                    ArrayList<ActivityInfo> activities = new ArrayList<>();
                    for (ActivityInfo activityInfo : packageInfo.activities) {
                        if (activityInfo.exported && activityInfo.enabled) {
                            activities.add(activityInfo);
                        }
                    }
                    if (activities.size() > 0) {
                        groupedActivities.put(intentGroup, activities);
                    }
                } catch (PackageManager.NameNotFoundException | RuntimeException e) {
                }
            }
            // Taken once the map is complete, so group positions and the map stay in step.
            groups = new LinkedList<>(groupedActivities.keySet());
        }

        /**
         * Reuses the given row view or inflates the shared icon-list layout. Level 0 hides both
         * spacers, level 1 shows the first, and level 2 shows both. An OutOfMemoryError from the
         * icon is logged, and the row is still returned with its text set.
         */
        private View bindItemView(View view, ViewGroup parent, ResolveInfo info, CharSequence title, CharSequence subtitle, int level) {
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.kw_icon_list_item, parent, false);
            }
            // Set spacers
            view.findViewById(R.id.spacer1).setVisibility(level > 0 ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.spacer2).setVisibility(level > 1 ? View.VISIBLE : View.GONE);
            // Set title and subtitle
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.description)).setText(subtitle);
            // Set icon
            try {
                ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
            } catch (OutOfMemoryError e) {
                KLog.warning(getLogTag(), "Unable to load app icon");
            }
            return view;
        }
    }

    public static class IntentListTask extends AsyncTask<Intent, Void, ListAdapter> {

        private final Context context;
        private final ViewGroup container;

        public IntentListTask(Context context, ViewGroup container) {
            this.context = context;
            this.container = container;
        }

        @Override
        protected ListAdapter doInBackground(Intent... params) {
            KLog.debug(getLogTag(), "Loading activities...");
            // Same flow as the expandable task: only the first intent is used, and the adapter
            // goes to a ListView under android.R.id.list.
            return new IntentListAdapter(context, params[0]);
        }

        @Override
        protected void onPostExecute(ListAdapter adapter) {
            KLog.debug(getLogTag(), "Activities loaded");
            container.findViewById(android.R.id.progress).setVisibility(View.GONE);
            ListView listView = (ListView) container.findViewById(android.R.id.list);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows one row per query result, sorted by label. Unlike the expandable adapter, there is no
     * package tie-break. Collections.sort is stable, so rows with equal labels keep the order the
     * query returned.
     */
    public static class IntentListAdapter extends BaseAdapter {

        private final Context context;
        private final PackageManager packageManager;
        private List<ResolveInfo> items = new LinkedList<>();

        private Comparator<ResolveInfo> labelComparator = new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                return a.loadLabel(packageManager).toString().compareTo(b.loadLabel(packageManager).toString());
            }
        };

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
            // The id is the hash of the result's string form, so two rows can share an id.
            return items.get(position).toString().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.kw_icon_list_item, parent, false);
            }
            ResolveInfo info = items.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(info.loadLabel(packageManager));
            // The shared layout's description line is hidden because this list shows titles only.
            convertView.findViewById(R.id.description).setVisibility(View.GONE);
            try {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
            } catch (OutOfMemoryError e) {
                KLog.warning(getLogTag(), "Unable to load app icon");
            }
            return convertView;
        }

        private IntentListAdapter(Context context, Intent queryIntent) {
            this.context = context;
            this.packageManager = context.getPackageManager();
            // The query result replaces the initial empty list and is sorted in place.
            items = packageManager.queryIntentActivities(queryIntent, 0);
            Collections.sort(items, labelComparator);
        }

    }

}
