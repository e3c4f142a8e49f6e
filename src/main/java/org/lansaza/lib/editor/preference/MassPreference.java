/*
 * A row view that edits one key on every render module of a MassEditFragment at once. The
 * constructor inflates a shared row layout and puts the subclass's own content view inside it.
 * Subclasses react to clicks through onClick(int) and supply the text shown through
 * getDisplayValue. Values are applied as offsets: lastFloatValue is the total already added, and
 * each new value moves every module by the difference, so the modules keep their differences from
 * one another.
 */
package org.lansaza.lib.editor.preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atermenji.android.iconicdroid.icon.Icon;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.settings.MassEditFragment;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ThemeUtils;

public abstract class MassPreference extends LinearLayout implements View.OnClickListener {

    private static final String logTag = KLog.makeLogTag(MassPreference.class);

    private final String key;
    private final String title;
    private final MassEditFragment editFragment;

    private TextView valueView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView dragView;

    private String stringValue;
    /**
     * Starts at zero, so the first new value is added in full to each module's current value.
     */
    private float lastFloatValue = 0;

    public MassPreference(MassEditFragment editFragment, String key, int title, Icon icon) {
        super(editFragment.getActivity());
        this.key = key;
        this.stringValue = "";
        this.title = getResources().getString(title);
        this.editFragment = editFragment;

        initViews(editFragment.getActivity());
        iconView.setImageDrawable(ThemeUtils.getIconDrawable(icon, getContext()));
        titleView.setText(this.title);
        dragView.setVisibility(GONE);
    }

    public String getKey() {
        return key;
    }

    @Override
    public void invalidate() {
        if (valueView != null) {
            valueView.setText(getDisplayValue());
        }
        // The row registers itself as its own click listener on each redraw; the final
        // onClick(View) then passes its id to the subclass.
        setOnClickListener(this);
        super.invalidate();
    }

    protected final String getStringValue() {
        return stringValue;
    }

    protected final float getLastFloatValue() {
        return lastFloatValue;
    }

    /**
     * Example: modules hold 5 and 10 and the last value is 0; setting 2 makes them 7 and 12, and
     * setting 1 afterwards makes them 6 and 11.
     */
    protected final void setLastFloatValue(Float newValue) {
        float currentValue;
        boolean updated = false;
        for (RenderModule module : editFragment.getModules()) {
            currentValue = module.getFloat(key);
            // The non-short-circuit |= makes sure setValue runs on every module even after one has
            // already reported a change.
            updated |= module.setValue(key, currentValue + (newValue - lastFloatValue));
        }
        lastFloatValue = newValue;
        // The row is redrawn only when at least one module reported that its value changed.
        if (updated) {
            invalidate();
        }
    }

    protected String getTitle() {
        return title;
    }

    /**
     * Called from the superclass constructor, so an override runs before the subclass's own fields
     * are assigned.
     */
    protected View getContentView(Context context) {
        return View.inflate(context, R.layout.kw_preference_simple, null);
    }

    @Override
    public final void onClick(View v) {
        KLog.d(logTag, "On Click: %s", v.toString());
        onClick(v.getId());
    }

    private void initViews(Context context) {
        // Attaches the row layout to this view; the subclass content then goes into its content
        // frame.
        LayoutInflater.from(context).inflate(R.layout.kw_preference, this, true);
        ((FrameLayout)this.findViewById(R.id.content)).addView(getContentView(context));

        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        valueView = (TextView) findViewById(R.id.text);
        dragView = (ImageView) findViewById(R.id.drag);
        // Mass rows have no check state, so the row's checkbox is hidden.
        this.findViewById(R.id.checkbox).setVisibility(GONE);

    }

    protected abstract void onClick(int viewId);
    protected abstract CharSequence getDisplayValue();
}
