/*
 * Lists every documented function from the editor's cached map and opens the detail page for the
 * one the user taps. onActivityCreated copies the map's keys into an array once, so list positions
 * and the adapter's items follow that fixed order. A tap passes the name at that position to the
 * parent function fragment's showFunctionDetail.
 */
package org.lansaza.lib.editor.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.R$string;
import org.lansaza.lib.parser.functions.DocumentedFunction;

public class ExpressionFunctionListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = KLog.makeLogTag(ExpressionFunctionListFragment.class);

    /**
     * Snapshot of the map's key order; the adapter and onItemClick both index into it by list
     * position.
     */
    String[] functionNames;
    Map<String, DocumentedFunction> functions;
    ExpressionEditorFragment editor;

    public static ExpressionFunctionListFragment newInstance() {
        ExpressionFunctionListFragment fragment = new ExpressionFunctionListFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grandparent must be the editor dialog, because this fragment sits inside the
        // function fragment on the editor's pager.
        editor = (ExpressionEditorFragment) getParentFragment().getParentFragment();
        functions = editor.getFunctions();
        // Taken once, so functions added to the map later would not show until the fragment is
        // recreated.
        functionNames = functions.keySet().toArray(new String[functions.size()]);

        TextView titleTv = (TextView) getView().findViewById(R$id.title);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(R$string.editor_text_functions);

        ListView list = (ListView) getView().findViewById(R$id.list);
        ExpressionFunctionListFragment$FunctionListAdapter adapter = new ExpressionFunctionListFragment$FunctionListAdapter(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R$layout.kw_dialog_text_editor_list, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpressionFunctionFragment fragment = (ExpressionFunctionFragment) getParentFragment();
        // The position maps straight to a name because this list has no header views.
        fragment.showFunctionDetail(functionNames[position]);
    }

}
