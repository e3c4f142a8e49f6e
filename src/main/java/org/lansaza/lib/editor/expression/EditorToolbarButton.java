/*
 * Implements one toolbar button whose view tag decides what a click does. A BBCodeParser.BBCodeTag
 * tag inserts that tag's default text wrapped around the placeholder. The strings "globals",
 * "color" and "faves" open dialogs that list global variables, pick a colour or list saved
 * favourites. Any other string is inserted as is. Results go out through the InsertCallback set by
 * the owner. The insideFormula and useBBCode settings choose between plain text and a
 * prefix/suffix pair. The dialogs open only when the button's direct parent is an EditorToolbar.
 */
package org.lansaza.lib.editor.expression;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.iconics.typeface.IIcon;

import java.util.ArrayList;

import org.lansaza.lib.R;
import org.lansaza.lib.editor.expression.samples.SampleItem;
import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.render.GlobalVar;
import org.lansaza.lib.render.GlobalsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.utils.ThemeUtils;
import org.lansaza.lib.utils.UnitHelper;
import org.lansaza.lib.widget.ColorPickerView;

public class EditorToolbarButton extends FrameLayout implements View.OnClickListener {

    protected static final String TAG_GLOBALS = "globals";
    protected static final String TAG_COLOR = "color";
    protected static final String TAG_FAVES = "faves";

    /**
     * Null until setCallback is called; onClick does nothing while it is null.
     */
    private InsertCallback callback;
    private ImageView icon;

    private boolean insideFormula = false;
    private boolean useBBCode = false;

    public EditorToolbarButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EditorToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditorToolbarButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * Picks the first BBCode tag whose global type equals the variable's type. It then has the tag
     * format the key around the literal placeholder "text" and splits the result into a prefix and
     * a suffix. If the format gives A + "text" + B, insertWrapped receives A and B. A "$gv(key)$"
     * expression is inserted instead when inside a formula, when BBCode is off or when no tag
     * matches.
     */
    private void insertGlobal(GlobalsContext globalsContext, CharSequence item) {
        GlobalVar gVar = globalsContext.getGlobalVar(item.toString());
        BBCodeParser.BBCodeTag tag = null;
        for (BBCodeParser.BBCodeTag aTag : BBCodeParser.getTags()) {
            if (gVar.getType().equals(aTag.getGlobalType())) {
                tag = aTag;
                break;
            }
        }
        if (insideFormula || !useBBCode || tag == null) {
            callback.insertText("$gv(" + item + ")$");
        } else {
            String[] parts = tag.formatTag(item.toString(), "text").split("text");
            callback.insertWrapped(parts[0], parts[1]);
        }

    }

    /**
     * Inflates the button layout into this FrameLayout. The click listener is registered only when
     * a LayoutInflater was obtained.
     */
    private void init(Context c) {
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.kw_expression_editor_toolbar_button, this, true);
            icon = (ImageView) findViewById(R.id.icon);

            setOnClickListener(this);
        }
    }

    private void onColorPicked(ColorPickerView picker, MaterialDialog dialog, DialogAction d) {
        // The picker's ARGB int becomes a hex string. It is inserted bare inside a formula or
        // without BBCode; otherwise it wraps the selection in a [c=…]…[/c] colour tag.
        String value = UnitHelper.argbToHex(picker.getColor());
        if (callback != null) {
            if (insideFormula || !useBBCode) {
                callback.insertText(value);
            } else {
                callback.insertWrapped(String.format("[c=%s]", value), "[/c]");
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showColorPicker() {
        if (!(getParent() instanceof EditorToolbar)) {
            return;
        }

        // Inflated with no parent because the dialog's custom view hosts it, which is why the lint
        // warning is suppressed.
        ColorPickerView view = (ColorPickerView) LayoutInflater.from(getContext())
                .inflate(R.layout.kw_dialog_color_fragment, null);
        view.setColor(0xFF444444);

        new MaterialDialog.Builder(getContext())
                .customView(view, false)
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> onColorPicked(view, dialog, which))
                .show();
    }

    /**
     * position indexes the expression list, which was filled in the same order as the descriptions
     * shown in the dialog.
     */
    private void onFaveSelected(final ArrayList<String> strings, MaterialDialog dialog, View view, int position, CharSequence text) {
        if (callback != null) {
            callback.insertText(strings.get(position));
        }
    }

    private void showFaves() {
        if (!(getParent() instanceof EditorToolbar)) {
            return;
        }
        // Descriptions and expressions go into two parallel lists, so that a chosen row maps back
        // to its expression by index. With no favourites, an information dialog is shown instead
        // of an empty list.
        SampleItem[] faves = SampleItem.loadFaves(getContext());
        if (faves.length > 0) {
            ArrayList<String> faveDesc = new ArrayList<>(faves.length);
            final ArrayList<String> faveFormula = new ArrayList<>(faves.length);
            for (SampleItem sample : faves) {
                faveDesc.add(sample.getDescription());
                faveFormula.add(sample.getExpression());
            }

            new MaterialDialog.Builder(getContext())
                    .title(R.string.editor_text_function_faves)
                    .items(faveDesc.toArray(new String[faveDesc.size()]))
                    .itemsCallback((dialog, view, position, text) -> onFaveSelected(faveFormula, dialog, view, position, text))
                    .show();
        } else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.editor_text_function_faves)
                    .content(R.string.editor_text_function_faves_empty)
                    .show();
        }

    }

    private void onGlobalSelected(GlobalsContext globalsContext, ArrayList<String> var, DialogInterface dialogInterface, int item) {
        insertGlobal(globalsContext, var.get(item));
    }

    private void showGlobals() {
        if (!(getParent() instanceof EditorToolbar)) {
            return;
        }
        // Globals come from the parent toolbar's render module; with no module nothing is shown.
        RenderModule render = ((EditorToolbar) getParent()).getRenderModule();
        if (render == null) {
            return;
        }
        GlobalsContext globalsContext = render.getKContext().getGlobals();

        // A missing globals context is treated as an empty list, which leads to the "no globals"
        // dialog.
        GlobalVar[] gVars = (globalsContext != null) ? globalsContext.getGlobalVars() : new GlobalVar[0];
        ArrayList<String> items = new ArrayList<>();
        final ArrayList<String> var = new ArrayList<>();
        for (GlobalVar gVar : gVars) {
            // Each row shows "title (type label)", while var keeps the key at the same index; the
            // key is what gets inserted.
            items.add(String.format("%s (%s)", gVar.getTitle(), gVar.getType().label(getContext())));
            var.add(gVar.getKey());
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        if (items.size() > 0) {
            dialog.setTitle(getContext().getString(R.string.editor_settings_layer_globals))
                    .setItems(items.toArray(new CharSequence[items.size()]), (dialogInterface, i) -> onGlobalSelected(globalsContext, var, dialogInterface, i))
                    .show();
        } else {
            dialog.setTitle(getContext().getString(R.string.editor_settings_layer_globals))
                    .setMessage(R.string.dialog_globals_none)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Relies on init having inflated the layout, since icon is set only there.
     */
    public void setIcon(IIcon icon) {
        this.icon.setImageDrawable(ThemeUtils.INSTANCE.createIcon(icon, getContext(), R.attr.kustomIcons));
        invalidate();
    }

    public void setCallback(InsertCallback callback) {
        this.callback = callback;
    }

    /**
     * Only buttons tagged with a BBCode tag react. They are disabled and dimmed to 30% opacity
     * while insideFormula is true, and restored when it is false.
     */
    public void setInsideFormula(boolean insideFormula) {
        this.insideFormula = insideFormula;
        if (getTag() instanceof BBCodeParser.BBCodeTag) {
            setEnabled(!insideFormula);
            if (insideFormula) {
                setAlpha(0.3f);
            } else {
                setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            if (getTag() instanceof BBCodeParser.BBCodeTag) {
                // The default text needs at least one character after the placeholder.
                // String.split drops trailing empty strings, and parts[1] is read here.
                String[] parts = ((BBCodeParser.BBCodeTag) getTag()).getDefaultText().split("text");
                callback.insertWrapped(parts[0], parts[1]);
            } else if ((getTag() instanceof String)) {
                String tag = (String) getTag();
                switch (tag) {
                    case TAG_GLOBALS:
                        showGlobals();
                        break;
                    case TAG_COLOR:
                        showColorPicker();
                        break;
                    case TAG_FAVES:
                        showFaves();
                        break;
                    default:
                        callback.insertText(tag);
                        break;
                }
            }
        }
    }

    public void setUseBBCode(boolean useBBCode) {
        this.useBBCode = useBBCode;
    }

    /**
     * insertText adds plain text, and insertWrapped receives the text to place before and after
     * the target.
     */
    interface InsertCallback {
        void insertText(String text);

        void insertWrapped(String source, String target);
    }
}
