/*
 * Builds a horizontal row of buttons at construction. Four fixed buttons come first, tagged faves,
 * globals, color and the "$" string, then one button for each tag from BBCodeParser.getTags(). A
 * button's tag tells it what it stands for, and every button calls back into this row. The row
 * forwards each insert or wrap to the nearest EditorView ancestor and drops the request when there
 * is none. setInsideFormula and setShowBBCode push state down to every child.
 */
package org.lansaza.lib.editor.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.typeface.IIcon;

import org.lansaza.lib.parser.BBCodeParser;
import org.lansaza.lib.render.RenderModule;

/**
 * Row of {@link EditorToolbarButton}s above the formula text: faves, globals, color, "$" and one
 * button per BBCode tag. Buttons insert into the {@link EditorView} holding the toolbar.
 */
public class EditorToolbar extends LinearLayout implements EditorToolbarButton.InsertCallback {

    /**
     * The row only stores this field and hands it back; it never reads it itself.
     */
    private RenderModule renderModule;

    public EditorToolbar(Context context) {
        this(context, null);
    }

    public EditorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        addButton(CommunityMaterial.Icon.cmd_star, EditorToolbarButton.TAG_FAVES);
        addButton(CommunityMaterial.Icon.cmd_earth, EditorToolbarButton.TAG_GLOBALS);
        addButton(CommunityMaterial.Icon.cmd_palette, EditorToolbarButton.TAG_COLOR);
        addButton(CommunityMaterial.Icon.cmd_currency_usd, "$");
        for (BBCodeParser.BBCodeTag tag : BBCodeParser.getTags()) {
            addButton(tag.getIcon(), tag);
        }
    }

    private void addButton(IIcon icon, Object tag) {
        EditorToolbarButton button = new EditorToolbarButton(getContext());
        button.setIcon(icon);
        button.setTag(tag);
        // Making the row the callback is what lets presses reach the editor through insertText and
        // insertWrapped.
        button.setCallback(this);
        addView(button);
    }

    public RenderModule getRenderModule() {
        return renderModule;
    }

    public void setRenderModule(RenderModule renderModule) {
        this.renderModule = renderModule;
    }

    public void setInsideFormula(boolean insideFormula) {
        // Every child is cast, so the row may only ever hold EditorToolbarButton children.
        for (int i = 0; i < getChildCount(); i++) {
            ((EditorToolbarButton) getChildAt(i)).setInsideFormula(insideFormula);
        }
    }

    public void setShowBBCode(boolean showBBCode) {
        for (int i = 0; i < getChildCount(); i++) {
            EditorToolbarButton button = (EditorToolbarButton) getChildAt(i);
            // Every button gets the flag, not only the BBCode ones. Only the BBCode-tagged buttons
            // are also hidden or shown.
            button.setUseBBCode(showBBCode);
            // BBCode buttons only make sense where the text takes BBCode.
            if (button.getTag() instanceof BBCodeParser.BBCodeTag) {
                button.setVisibility(showBBCode ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Walks up the parent chain until it finds an EditorView. Returns null when no EditorView
     * encloses the toolbar, for example while the toolbar is detached.
     */
    private EditorView getEditorView() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof EditorView)) {
            parent = parent.getParent();
        }
        return (EditorView) parent;
    }

    @Override
    public void insertText(String text) {
        // When no EditorView encloses the toolbar, the press is ignored without any notice.
        if (getEditorView() != null) {
            getEditorView().insertText(text, false);
        }
    }

    @Override
    public void insertWrapped(String source, String target) {
        if (getEditorView() != null) {
            getEditorView().wrapSelection(source, target);
        }
    }
}
