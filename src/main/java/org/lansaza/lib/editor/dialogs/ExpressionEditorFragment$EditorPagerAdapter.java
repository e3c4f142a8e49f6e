/*
 * Supplies the tabs of the expression editor's pager. Only one page exists, the function browser,
 * titled from a string resource. Any other position gets a blank fragment and the title "ERROR",
 * though getCount never asks for them.
 */
package org.lansaza.lib.editor.dialogs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.lansaza.lib.R$string;

class ExpressionEditorFragment$EditorPagerAdapter extends FragmentPagerAdapter {
	final ExpressionEditorFragment editor;

	public ExpressionEditorFragment$EditorPagerAdapter(final ExpressionEditorFragment editor,
			final FragmentManager fm) {
		super(fm);
		this.editor = editor;
	}

	@Override
	public int getCount() {
		// With a count of 1, the fallbacks in getItem and getPageTitle are never reached.
		return 1;
	}

	@Override
	public Fragment getItem(final int position) {
		if (position == 0) {
			return ExpressionFunctionFragment.newInstance();
		}
		return new Fragment();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		if (position == 0) {
			return editor.getString(R$string.editor_text_tab_functions);
		}
		return "ERROR";
	}
}
