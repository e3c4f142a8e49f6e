/*
 * Row view for the module list that delegates its Checkable state to an inner checkbox and shows a
 * module's title, summary and icon. The checkbox and drag handle are found in onFinishInflate, and
 * setRenderModule fills the text and icon each time a row is bound.
 */
package org.lansaza.lib.editor.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atermenji.android.iconicdroid.icon.AndroidIcons;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ThemeUtils;

public class ModuleListPrefItemView extends LinearLayout
    implements Checkable
{
    private static final String logTag = KLog.makeLogTag(ModuleListPrefItemView.class);
    private CheckBox checkBox;

    private RenderModule renderModule;

    public ModuleListPrefItemView(Context context) {
        super(context);
        setupLayout();
    }

    public ModuleListPrefItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout();
    }

    public ModuleListPrefItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout();
    }

    private void setupLayout() {
        // List-row layout params let the view size itself in a list even when it is inflated
        // without a parent.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    }

    public RenderModule getRenderModule() {
        return renderModule;
    }

    @Override
    public boolean isChecked() {
        // Until onFinishInflate has found the checkbox, this reports unchecked and setChecked and
        // toggle do nothing.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView dragHandle;

        // The checkbox is only found when the view comes from a layout; the plain constructors
        // leave it null.
        checkBox = (CheckBox) findViewById(R.id.check);
        dragHandle = (ImageView) findViewById(R.id.drag);
        dragHandle.setImageDrawable(ThemeUtils.getIconDrawable(AndroidIcons.DRAG, getContext()));
    }

    public void setCheckOnClickListener(View.OnClickListener listener) {
        if (checkBox != null) {
            checkBox.setOnClickListener(listener);
        }
    }

    public void setCheckTag(Object tag) {
        if (checkBox != null) {
            checkBox.setTag(tag);
        }
    }

    @Override
    public void setChecked(boolean b) {
        if (checkBox != null) {
            checkBox.setChecked(b);
        }
    }

    public void setRenderModule(RenderModule module) {
        this.renderModule = module;
        if (renderModule != null) {
            // The child views are looked up again on every bind; a null module clears the stored
            // module but leaves the old text and icon shown.
            TextView title = (TextView) findViewById(R.id.text);
            TextView summary = (TextView) findViewById(R.id.summary);
            ImageView icon = (ImageView) findViewById(R.id.icon);
            title.setText(module.getTitle());
            summary.setText(module.getSummary());
            icon.setImageDrawable(ThemeUtils.getIconDrawable(module.getIcon(), getContext()));
        }
    }

    @Override
    public void toggle() {
        if (checkBox != null) {
            checkBox.toggle();
        }
    }
}
