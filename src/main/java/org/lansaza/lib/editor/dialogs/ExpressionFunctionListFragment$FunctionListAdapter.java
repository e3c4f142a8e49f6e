/*
 * Adapter for the function list, showing the syntax, description and icon of each function.
 * Position i maps to the i-th name in the fragment's functionNames snapshot, and that name is
 * looked up in the functions map. Rows reuse convertView when the list provides one.
 */
package org.lansaza.lib.editor.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.lansaza.lib.KEditorEnv;
import org.lansaza.lib.R$id;
import org.lansaza.lib.R$layout;
import org.lansaza.lib.parser.functions.DocumentedFunction;

class ExpressionFunctionListFragment$FunctionListAdapter extends BaseAdapter {
	final ExpressionFunctionListFragment listFragment;

	public ExpressionFunctionListFragment$FunctionListAdapter(final ExpressionFunctionListFragment listFragment) {
		this.listFragment = listFragment;
	}

	@Override
	public int getCount() {
		// The list is empty until the fragment has built functionNames; after that the map size
		// equals the array length because the array was taken from the map's keys.
		return (listFragment.functionNames != null ? listFragment.functions.size() : 0);
	}

	@Override
	public Object getItem(final int i) {
		return listFragment.functions.get(listFragment.functionNames[i]);
	}

	@Override
	public long getItemId(final int i) {
		// The position itself serves as the id.
		return i;
	}

	@Override
	public View getView(final int i, View convertView, final ViewGroup viewgroup) {

		DocumentedFunction function = (DocumentedFunction) getItem(i);

		if (convertView == null) {
			LayoutInflater inflater = listFragment.getLayoutInflater(null);
			// Inflated with no parent only when there is no recycled row to rebind.
			convertView = inflater.inflate(R$layout.kw_icon_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R$id.title);
		title.setText(function.getSyntax());
		TextView description = (TextView) convertView.findViewById(R$id.description);
		description.setText(function.getDescription(listFragment.getActivity()));

		ImageView image = (ImageView) convertView.findViewById(R$id.icon);
		image.setImageDrawable(KEditorEnv.getIconDrawable(function.getIcon(), listFragment.getActivity()));

		return convertView;
	}
}
