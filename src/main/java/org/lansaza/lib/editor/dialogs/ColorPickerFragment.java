/*
 * Edits a color preference with an embedded color picker view. onActivityCreated seeds the picker
 * from the stored value, falling back to -65536 (Color.RED, 0xFFFF0000) when the value cannot be
 * parsed. The color is saved either through the picker's selection callback or through the save
 * menu action; both convert it with UnitHelper.toStoredColor and close the dialog. The current
 * color is kept in the instance state and put back once the view state is restored.
 */
package org.lansaza.lib.editor.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import net.margaritov.preference.colorpicker.ColorPickerDialogView;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.MenuBuilder;
import org.lansaza.lib.utils.UnitHelper;

public class ColorPickerFragment extends BaseDialogFragment implements ColorPickerDialogView.a_2 {

    private ColorPickerDialogView colorPickerView;

    /**
     * Registered with the picker through setOnColorSelected; saves the given color the same way as
     * the save action, then closes.
     */
    @Override
    public void b(int color) {
        saveValue(UnitHelper.toStoredColor(color));
        closeDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int defaultColor = UnitHelper.parseColor(getValue(), -65536);
        // Without a view the picker field stays null, and the save action and state methods then
        // skip it.
        if (getView() != null) {
            colorPickerView = (ColorPickerDialogView) getView().findViewById(R.id.color_picker_dialog);
            colorPickerView.setColor(defaultColor);
            colorPickerView.setOnColorSelected(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the base class, this always requests the menu, because the save action lives
        // there.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        new MenuBuilder(getEditorActivity(), menu)
                .addItem(R.id.action_save, R.string.action_save, CommunityMaterial.Icon.cmd_check);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return container == null ? null : inflater.inflate(R.layout.kw_dialog_color_fragment, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save && colorPickerView != null) {
            saveValue(UnitHelper.toStoredColor(colorPickerView.getColor()));
            colorPickerView.b();
            closeDialog();
        }
        // The save item is not consumed, so the base class still sees every item and handles the
        // help item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (colorPickerView != null) {
            // Only the picker's color is saved, and onViewStateRestored puts it back.
            outState.putInt("color", colorPickerView.getColor());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onActivityCreated has set the stored value, so the color the user had
        // picked but not saved overrides it.
        if (savedInstanceState != null && savedInstanceState.containsKey("color") && colorPickerView != null) {
            colorPickerView.setColor(savedInstanceState.getInt("color"));
        }
    }
}
