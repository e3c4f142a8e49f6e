/*
 * Shared base for the preset list tabs. It inflates a recycler layout with a progress indicator, a
 * message text and an action button, and switches between them as subclasses report whether they
 * have items. Subclasses call showList, setMessageResource or showButton after loading, while
 * refresh and updateLayoutManager are hooks that a parent can forward to. The host activity is
 * held weakly and looked up again when the reference is empty.
 */
package org.lansaza.lib.loader;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.ref.WeakReference;

import org.lansaza.lib.KEditorConfig;
import org.lansaza.lib.R;
import org.lansaza.lib.utils.ScreenUtils;

public abstract class PresetListBaseFragment extends Fragment {

    private RecyclerView recyclerView;

    private WeakReference<PresetListActivity> activityRef;

    /**
     * Showing the list hides the message and the action button; an empty result shows the message,
     * makes the recycler invisible and removes the progress indicator.
     */
    protected void showList(boolean show) {
        if(getView() != null && recyclerView != null) {
            TextView tv = (TextView) getView().findViewById(R.id.text);
            Button button = (Button) getView().findViewById(R.id.list_button);
            getView().findViewById(R.id.progress).setVisibility(show ? View.INVISIBLE: View.GONE);
            tv.setVisibility(show ? View.GONE : View.VISIBLE);
            recyclerView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            button.setVisibility(View.GONE);
        }
    }

    protected void setMessageResource(int resId) {
        if(getView() != null) {
            TextView tv = (TextView) getView().findViewById(R.id.text);
            tv.setText(resId);
        }
    }

    protected void setMessageText(String text) {
        if(getView() != null) {
            TextView tv = (TextView) getView().findViewById(R.id.text);
            tv.setText(text);
        }
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Returns the cached activity, or reads getActivity again when the weak reference is empty;
     * the result can be null while the fragment is detached.
     */
    protected PresetListActivity getHostActivity() {
        PresetListActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        }
        if (activity == null) {
            activity = (PresetListActivity) getActivity();
            activityRef = new WeakReference<>(activity);
        }
        return activity;
    }

    protected void updateLayoutManager() {
        // The span count is the screen width divided by the item width, and at least 2: a width of
        // 1080 gives 4 spans, or 9 when dense; a width of 400 gives 1, which is raised to 2.
        int itemWidth = KEditorConfig.getInstance(getHostActivity()).isDensePresetList() ? 120 : 240;
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            int spans = Math.max(2, ScreenUtils.getScreenWidth(getActivity()) / itemWidth);
            StaggeredGridLayoutManager lm = new StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL);
            lm.j(0);
            recyclerView.setLayoutManager(lm);
            // The same adapter is set again after the layout manager is replaced, so its rows are
            // laid out under the new span count.
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PresetListActivity; any other context fails this cast.
        activityRef = new WeakReference<>((PresetListActivity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, so getView and the recycler stay null, and the
        // helpers that check for a view do nothing.
        if (container == null) {
            return null;
        }

        View layout = inflater.inflate(R.layout.kw_fragment_recycler_list, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.list);
        updateLayoutManager();

        // The view starts in the loading state until a subclass calls showList.
        layout.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setHasFixedSize(true);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityRef = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    /**
     * Does nothing by default; subclasses that load data override it to reload.
     */
    protected void refresh() {
    }

    protected void showButton(int label, View.OnClickListener listener) {
        // Uses getView without a check, so call this only while the view exists.
        Button button = (Button) getView().findViewById(R.id.list_button);
        button.setText(label);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
