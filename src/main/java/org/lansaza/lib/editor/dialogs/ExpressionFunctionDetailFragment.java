/*
 * Shows one documented function, chosen by the "key" argument, inside the function browser.
 * onActivityCreated finds its parent function fragment and the editor above it. It looks up the
 * function in the editor's cached map and builds a header with icon, syntax, description and
 * argument rows. It adds an optional reference table in a footer, then fills the list with the
 * function's examples. Reference cells in the chosen column, and the example adapter, are
 * evaluated through the editor's shared expression. Clicks and long clicks on an example pass its
 * expression to the parent fragment, with a different flag for each.
 */
package org.lansaza.lib.editor.dialogs;

import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.parser.functions.DocumentedFunction;
import org.lansaza.lib.parser.functions.DocumentedFunction$Argument;
import org.lansaza.lib.parser.functions.DocumentedFunction$Example;

/**
 * @see ExpressionFunctionFragment holding fragment
 *
 */
public class ExpressionFunctionDetailFragment extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = KLog.makeLogTag(ExpressionFunctionDetailFragment.class);

    ExpressionEditorFragment editor;
    ExpressionFunctionFragment functionFragment;

    /**
     * The key is kept in the arguments bundle so getFunction can look it up again later.
     */
    public static ExpressionFunctionDetailFragment newInstance(String key) {
        ExpressionFunctionDetailFragment fragment = new ExpressionFunctionDetailFragment();
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Argument rows are inflated with no parent and appended in the order getArguments returns
     * them.
     */
    private void bindFunctionHeader(DocumentedFunction selectedFunction, View header, LayoutInflater inflater) {
        ImageView functionIconView = (ImageView) header.findViewById(R$id.icon);
        functionIconView.setImageDrawable(KEditorEnv.getIconDrawable(selectedFunction.getIcon(), getActivity()));
        TextView functionSyntaxView = (TextView) header.findViewById(R$id.syntax);
        functionSyntaxView.setText(selectedFunction.getSyntax());
        TextView functionDescriptionView = (TextView) header.findViewById(R$id.description);
        functionDescriptionView.setText(selectedFunction.getDescription(getActivity()));
        TableLayout argumentsTable = (TableLayout) header.findViewById(R$id.list_arguments);
        for (DocumentedFunction$Argument argument : selectedFunction.getArguments()) {

            View row = inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail_argument, null);
            TextView rowNameView = (TextView) row.findViewById(R$id.name);
            rowNameView.setText(argument.getName());

            TextView rowDescriptionView = (TextView) row.findViewById(R$id.description);
            rowDescriptionView.setText(argument.getDescription(getActivity()));

            argumentsTable.addView(row);
        }
    }

    /**
     * Inside the footer parse the reference table fields.
     * @param selectedFunction
     * @param footer
     * @param inflater
     * @param reference
     * @param interesting_column_to_parse
     */
    private void bindReferenceTable(
            DocumentedFunction selectedFunction,
            View footer,
            LayoutInflater inflater,
            MatrixCursor reference,
            int interesting_column_to_parse
    ) {
        // The reference header and table are turned visible here, so a function without a
        // reference leaves them untouched.
        footer.findViewById(R$id.head_reference).setVisibility(View.VISIBLE);
        TableLayout referenceTable = (TableLayout) footer.findViewById(R$id.list_reference);
        referenceTable.setVisibility(View.VISIBLE);

        // first the head
        TableRow headRow = (TableRow) inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail_reference_row, null);
        // The first row holds the cursor's column names as headings.
        for (String column_name : reference.getColumnNames()) {
            TextView cellView = (TextView) inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail_reference_head, null);
            cellView.setText(column_name);
            headRow.addView(cellView);
        }
        referenceTable.addView(headRow);

        // then the rows
        reference.moveToFirst();
        // moveToFirst and moveToNext keep the cursor on the row that rowIndex counts; an empty
        // cursor gives a count of 0 and adds no data rows.
        for (int rowIndex = 0; rowIndex < reference.getCount(); rowIndex++,reference.moveToNext()) {
            // for each row...
            TableRow tableRow = (TableRow) inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail_reference_row, null);
            for (int i = 0; i < reference.getColumnCount(); i++) {
                TextView cellView = (TextView) inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail_reference_entry, null);
                // Only the chosen column is evaluated; for example, with column 1 each row's
                // second cell shows the result of its string, not the string itself, and every
                // call resets the editor's shared expression.
                if (i == interesting_column_to_parse) {
                    cellView.setText(editor.evaluatePreview(reference.getString(i)));
                } else {
                    cellView.setText(reference.getString(i));
                }
                tableRow.addView(cellView);
            }
            referenceTable.addView(tableRow);
        }
    }

    private void bindExamples(DocumentedFunction selectedFunction, ListView examplesList) {

        DocumentedFunction$Example[] examples = getFunction().getExamples();
        ListAdapter adapter = new ExpressionExampleListAdapter(getActivity(), examples, editor);
        examplesList.setAdapter(adapter);
        examplesList.setOnItemClickListener(this);
        examplesList.setOnItemLongClickListener(this);
    }

    public DocumentedFunction getFunction() {
        String key = getArguments().getString("key");
        // Returns null when the argument is missing or the editor has no function under that key;
        // editor must be set first by onActivityCreated.
        return key != null ? editor.getFunctions().get(key) : null ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        functionFragment = (ExpressionFunctionFragment) getParentFragment();
        // Assumes a fixed nesting, with this fragment under the function fragment and that one
        // under the editor dialog; any other host fails these casts.
        editor = (ExpressionEditorFragment) getParentFragment().getParentFragment();
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);


        DocumentedFunction selectedFunction = getFunction();
        // Without a view or a matching function nothing is bound and the list stays empty.
        if (getView() != null && selectedFunction != null) {

            View header = View.inflate(getActivity(), R$layout.kw_dialog_text_editor_functiondetail_header, null);
            bindFunctionHeader(selectedFunction, header, inflater);

            View footer = View.inflate(getActivity(), R$layout.kw_dialog_text_editor_functiondetail_footer, null);

            if (selectedFunction.getReference() != null) {
                bindReferenceTable(selectedFunction, footer, inflater, selectedFunction.getReference(), selectedFunction.getReferenceColumn());
            }

            ListView examplesListView = (ListView) getView().findViewById(R$id.list_examples);

            // Header and footer go in before setAdapter, which ListView on older platform levels
            // requires.
            examplesListView.addHeaderView(header);
            examplesListView.addFooterView(footer);
            bindExamples(selectedFunction, examplesListView);

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R$layout.kw_dialog_text_editor_functiondetail, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer count as list positions, and views added this way have null data,
        // so the null check skips taps on them.
        DocumentedFunction$Example example = (DocumentedFunction$Example) parent.getItemAtPosition(position);
        if (example != null) {
            functionFragment.applyExample(example.getExpression(), false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentedFunction$Example example = (DocumentedFunction$Example) parent.getItemAtPosition(position);
        if (example != null) {
            functionFragment.applyExample(example.getExpression(), true);
        }
        // Returning true consumes the long press so no ordinary click follows it.
        return true;
    }
}
