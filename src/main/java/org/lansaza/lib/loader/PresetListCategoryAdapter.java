/*
 * Adapts the category list for a spinner, using one row layout for both the collapsed view and the
 * drop-down. The collapsed row shows the item count as its subtitle, while drop-down rows show the
 * description.
 */
package org.lansaza.lib.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.lansaza.lib.R;

/**
 * Simple category adapter
 */
public class PresetListCategoryAdapter extends ArrayAdapter<PresetListCategory> {

    private LayoutInflater inflater;

    public PresetListCategoryAdapter(Context ctx) {
        super(ctx, R.layout.kw_preset_list_spinner);
        inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses convertView when one is given, so only new rows are inflated; every call rebinds all
     * three fields.
     */
    private View bindView(View view, ViewGroup parent, String title, String subtitle, Drawable icon) {
        if (view == null) {
            view = inflater.inflate(R.layout.kw_preset_list_spinner, parent, false);
        }
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.subtitle)).setText(subtitle);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(icon);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, parent, getItem(position).getTitle(getContext()),
                getItem(position).getDescription(getContext()),
                getItem(position).getIcon(getContext()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Subtitle is the count followed by the items label, e.g. a count of 5 gives "5 " and then
        // that string.
        return bindView(convertView, parent, getItem(position).getTitle(getContext()),
                String.format("%d %s", getItem(position).getCount(),
                        getContext().getString(R.string.load_preset_items)),
                getItem(position).getIcon(getContext()));
    }
}
