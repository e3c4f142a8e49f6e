/*
 * Renders one PresetCheck as a list row, binding its icon, description and title into the
 * kw_list_item layout. The view holder looks up the three views once. ValidationDialog wraps each
 * pending check in one of these rows and reads the check back when the row is clicked.
 */
package org.lansaza.lib.editor.validate;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;

import java.util.List;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.UniqueStaticID;

public class ValidationItem extends a_2<ValidationItem, ValidationItem.ViewHolder> {

    /**
     * Assigned once at class initialization and shared by all instances as the row type.
     */
    private static final int typeId = UniqueStaticID.nextId();
    private final PresetCheck check;

    public ValidationItem(PresetCheck check) {
        this.check = check;
    }

    @Override
    public int b() {
        return R.layout.kw_list_item;
    }

    @Override
    public int getType() {
        return typeId;
    }

    public PresetCheck getCheck() {
        return check;
    }

    @Override
    public void a(ValidationItem.ViewHolder holder, List<Object> payloads) {
        // The superclass bind runs first, and the check's three values are then written into the
        // holder on every bind.
        super.a(holder, payloads);
        holder.setIcon(check.getIcon());
        holder.setDescription(check.getDescription());
        holder.setTitle(check.getTitle());
    }

    @Override
    public ViewHolder a(View view) {
        return new ViewHolder(view);
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView descView;
        private final ImageView iconView;

        public ViewHolder(View v) {
            super(v);
            // Color 0 is fully transparent, which clears any background the layout sets.
            v.setBackgroundColor(0);
            iconView = v.findViewById(R.id.icon);
            descView = v.findViewById(R.id.desc);
            titleView = v.findViewById(R.id.title);
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        private void setIcon(Drawable icon) {
            // A null icon hides the image view with GONE so it takes no space; otherwise the view
            // is shown and the drawable is set.
            iconView.setVisibility(icon!=null ? View.VISIBLE : View.GONE);
            if (icon!=null) {
                iconView.setImageDrawable(icon);
            }
        }

        private void setDescription(String desc) {
            descView.setText(desc);
        }
    }

}
