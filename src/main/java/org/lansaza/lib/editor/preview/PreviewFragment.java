/*
 * Hosts the editor's live preview screen, wiring a PreviewView, an options bar and a navigation
 * bar to the shared editor context and to the editor preferences. Each resume rebuilds the three
 * views from the stored preferences, reattaches the preview and reselects the current render
 * module, while pause detaches the preview and drops its callbacks. The selected module is tracked
 * both as an object and as an id; the id survives view destruction and saved state, so the module
 * can be looked up again later. Touch events from the preview show a snackbar describing the
 * action, and option toggles are written back to the preferences and pushed to the preview.
 */
package org.lansaza.lib.editor.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;

import java.net.URISyntaxException;

import org.lansaza.lib.ContentFlags;
import org.lansaza.lib.EditorPrefs;
import org.lansaza.lib.IntentHelper;
import org.lansaza.lib.KContext;
import org.lansaza.lib.R;
import org.lansaza.lib.editor.EditorActivity;
import org.lansaza.lib.editor.EditorContext;
import org.lansaza.lib.editor.EditorFragment;
import org.lansaza.lib.editor.EditorPresetState;
import org.lansaza.lib.editor.dialogs.LauncherActivityPickerDialog;
import org.lansaza.lib.editor.dialogs.LauncherAppPickerDialog;
import org.lansaza.lib.editor.dialogs.ShortcutPickerDialog;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.render.FlowsContext;
import org.lansaza.lib.render.RenderModule;
import org.lansaza.lib.render.TouchEvent;
import org.lansaza.lib.render.flows.RenderFlow;
import org.lansaza.lib.utils.DialogHelper;

public class PreviewFragment extends EditorFragment implements PreviewViewCallbacks, PreviewListener {
    /**
     * Bundle key under which the selected module id is saved and restored across recreation.
     */
    private static final String ARG_MODULE_ID = "org.lansaza.args.preview.MODULE_ID";

    private PreviewOptionsBar mOptionsBar;

    private PreviewNavigationBar mNavigationBar;

    private PreviewView mPreview;

    /**
     * Id of the selected module; unlike mRenderModule it is not cleared in onDestroyView, so
     * onResume and onPresetStateChanged can look the module up again by id.
     */
    @Nullable
    private String mModuleId = null;

    private RenderModule mRenderModule;

    /**
     * False while onResume rebuilds the bars and preview; onOptionChanged only shows its snackbar
     * once this is true.
     */
    private boolean mReady;

    /**
     * Update options bar indexes
     */
    private void updateOptionsBarIndices() {
        // The bar is null before the first setup and after onDestroyView, in which case nothing is
        // updated.
        if (mOptionsBar != null) {
            KContext.RenderState ctx = getContextState();
            // Pages are passed one based; e.g. page 0 of 2 is passed as 1 and 2.
            mOptionsBar.updateScreenOption(
                    ctx.getPageX() + 1,
                    ctx.getCountX(),
                    0,
                    ctx.getPageY() + 1,
                    ctx.getCountY(),
                    0);
        }
    }

    /**
     * Pops editor fragments until the navigation bar keeps distance + 1 items: with 5 items and
     * distance 1, delta is 3 and popToFragment(null) is called three times. A distance at or past
     * the last index gives a delta of zero or less and pops nothing.
     */
    private void skipNavigationItems(View v, int distance) {
        int delta = mNavigationBar.getAdapter().getItemCount()-distance-1;
        for (int i = 0; i<delta; i++) {
            getEditorActivity().popToFragment(null);
        }
    }

    /**
     * Snackbar edit action: opens the picker for the touched intent event.
     */
    private void onSnackbarEditAction(TouchEvent evt, View v) {
        launchTouchAction(evt);
    }

    /**
     * Opens a picker fragment for the event's module: LAUNCH_SHORTCUT gets the shortcut picker,
     * LAUNCH_ACTIVITY the activity picker, and every other action the app picker. The event index
     * and the pref key "intent" are put into its arguments before the fragment is committed.
     */
    private void launchTouchAction(@NonNull TouchEvent event) {
        EditorActivity editor = getEditorActivity();
        TouchAction action = event.getAction();
        RenderModule module = event.getModule();

        (action == TouchAction.LAUNCH_SHORTCUT
                ? editor.buildEditorFragment(ShortcutPickerDialog.class, module)
                : action == TouchAction.LAUNCH_ACTIVITY
                ? editor.buildEditorFragment(LauncherActivityPickerDialog.class, module)
                : editor.buildEditorFragment(LauncherAppPickerDialog.class, module))
                .putInt("org.lansaza.args.editor.EVENT_INDEX", event.getIndex())
                .putString("org.lansaza.args.editor.PREF_KEY", "intent")
                .commit();
    }

    private KContext getKContext() {
        return EditorContext.getInstance(getEditorActivity());
    }

    /**
     * Render state of the shared editor context; it holds the page indexes, counts and scroll
     * offsets read and written in this class.
     */
    private KContext.RenderState getContextState() {
        return getKContext().getRenderState();
    }

    /**
     * Setups the navigation bar
     */
    private void setupNavigationBar() {
        mNavigationBar = (PreviewNavigationBar) getView().findViewById(R.id.navigation);
        // The adapter calls back into skipNavigationItems to pop editor fragments.
        mNavigationBar.setAdapter(new PreviewNavigationBar.NavigationAdapter(getEditorActivity(),
                this::skipNavigationItems));
    }

    /**
     * Setups the options bar
     */
    private void setupOptionsBar() {
        mOptionsBar = (PreviewOptionsBar) getView()
                .findViewById(R.id.preview_options);

        // Callbacks are detached while the toggles are set from preferences, so that if setting a
        // toggle reports a change, onOptionChanged is not reached during the restore; they are
        // reattached at the end.
        mOptionsBar.setOptionsCallbacks(null);

        EditorPrefs appConfig = getEditorConfig();
        mOptionsBar.updateBgOption(
                appConfig.getPreviewBg(),
                appConfig.hasTransparentBg());

        mOptionsBar.setToggleChecked("toggle_lock", appConfig.isPreviewLock());
        mOptionsBar.setToggleChecked("toggle_zoom", appConfig.isPreviewAutoZoom());
        mOptionsBar.setToggleChecked("toggle_hide", appConfig.isPreviewHideUnselected());
        mOptionsBar.setToggleChecked("toggle_circle_mask", appConfig.isPreviewCircleMask());
        mOptionsBar.setToggleChecked("toggle_ambient", appConfig.isPreviewAmbient());
        mOptionsBar.setToggleChecked("toggle_rotate", appConfig.isPreviewRotate());
        mOptionsBar.setToggleChecked("toggle_gyro", appConfig.isPreviewGyro());
        mOptionsBar.setToggleChecked("toggle_visualizer", appConfig.isPreviewVisualizer());

        updateOptionsBarIndices();

        mOptionsBar.setOptionsCallbacks(this);
    }

    /**
     * Setups the preview view
     */
    private void setupPreviewView() {
        mPreview = (PreviewView) getView().findViewById(R.id.preview_image);

        // Callbacks are set before the preview settings are applied; onPause clears them again.
        mPreview.setPreviewViewCallbacks(this);
        EditorPrefs appConfig = getEditorConfig();
        mPreview.setPreviewBg(appConfig.getPreviewBg());
        mPreview.setLockPreview(appConfig.isPreviewLock());
        mPreview.setAutoZoom(appConfig.isPreviewAutoZoom());
        mPreview.setHideUnselected(appConfig.isPreviewHideUnselected());
        mPreview.setDisableAnimations(appConfig.isPreviewRotate());
    }


    /**
     * Selects RenderModule as current selected item in preview and navigation bar
     */
    public void selectRenderModule(@Nullable RenderModule m) {
        // A null argument falls back to the module the context returns for a null id; if that is
        // also null, the selection and the stored id are left unchanged.
        if (m == null) {
            m = getKContext().getModule(null);
        }
        if (m != null) {
            mRenderModule = m;
            mModuleId = m.getId();
            // The preview and bars may be null outside the view lifecycle; the module and id are
            // still stored so that onResume selects them.
            if (mPreview != null) {
                mPreview.setSelection(mRenderModule);
            }
            if (mNavigationBar != null) {
                mNavigationBar.setRenderModule(mRenderModule);
            }
        }
    }

    /**
     * Multi-selection only reaches the preview; mRenderModule, mModuleId and the navigation bar
     * are not changed.
     */
    public void selectRenderModules(RenderModule[] modules) {
        if (mPreview != null) {
            mPreview.setSelection(modules);
        }
    }

    @Override
    public void onPause() {
        // Detaching the preview and dropping its callbacks stops it from calling into this
        // fragment while paused; onResume reverses both.
        if (mPreview != null) {
            mPreview.setDetached(true);
            mPreview.setPreviewViewCallbacks(null);
        }
        super.onPause();
    }

    @Override
    public void onPreviewScrolled(int x, int y) {
        // Scroll offsets are kept in the shared render state rather than in this fragment.
        getContextState().setOffsetX(x);
        getContextState().setOffsetY(y);
    }

    @Override
    public void setPreviewBackground(@NonNull String bgName) {
        // The name is stored first and then read back as a PreviewBg, so the comparison and the
        // preview both use the stored value.
        getEditorConfig().setPreviewBg(bgName);
        if (getEditorConfig().getPreviewBg() == PreviewBg.WP) {
            // The WP warning uses DismissMode.SHOW_ONCE with the key "widget_realbg".
            DialogHelper.create(getContext())
                    .setTitle(R.string.dialog_warning_title)
                    .setMessage(getString(R.string.dialog_widget_bg_warning))
                    .setDismissMode(DialogHelper.DismissMode.SHOW_ONCE, "widget_realbg")
                    .show();
        }
        mPreview.setPreviewBg(getEditorConfig().getPreviewBg());

    }

    @Override
    public void onResume() {
        super.onResume();
        // The setup order matters: views first, then ready, then reattach, then reselect.
        // mRenderModule may be null here, in which case the kept id is looked up, and the
        // fallback module is selected when that finds nothing.
        mReady = false;
        setupPreviewView();
        setupOptionsBar();
        setupNavigationBar();
        mReady = true;
        if (mPreview != null) {
            mPreview.setDetached(false);
            mPreview.setPreviewViewCallbacks(this);
        }
        selectRenderModule(mRenderModule != null ? mRenderModule : getKContext().getModule(mModuleId));
        // Pushes a FLAG_SETTINGS update through onUpdateFlags, so the reattached preview receives
        // onFlagsUpdated.
        onUpdateFlags(new ContentFlags().addFlags(ContentFlags.FLAG_SETTINGS));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved; when no module is selected nothing is written, and
        // onActivityCreated then leaves mModuleId as it was.
        if (mRenderModule != null) {
            outState.putString(ARG_MODULE_ID, mRenderModule.getId());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The restored id is kept even when getModule finds nothing, since selectRenderModule then
        // falls back to the null-id module.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_MODULE_ID)) {
            mModuleId = savedInstanceState.getString(ARG_MODULE_ID);
            selectRenderModule(getKContext().getModule(mModuleId));
        }
    }

    @Override
    public boolean onTouch(@NonNull TouchEvent event) {
        boolean result;
        TouchAction action = event.getAction();
        // Returns true only for SWITCH_GLOBAL, TRIGGER_FLOW, DISABLED and NONE; the snackbar below
        // is shown whatever this result is.
        result = action == TouchAction.SWITCH_GLOBAL ||
                action == TouchAction.TRIGGER_FLOW ||
                action == TouchAction.DISABLED ||
                action == TouchAction.NONE;

        // No snackbar is shown when the view is gone or the layout has no snackbar anchor.
        if (getView() != null) {
            View snk = getView().findViewById(R.id.snackbar);
            if (snk != null) {
                String ref = event.getAction().label(getContext());
                String help = null;
                // help stays null for actions not listed here, and for an intent whose URI fails
                // to parse, so no snackbar is shown for them.
                if (action.isIntent()) {
                    try {
                        help = event.toIntent().getStringExtra("org.lansaza.intent.label");
                    } catch (URISyntaxException ignore) {
                        // Ignore exception
                    }
                } else if (action == TouchAction.MUSIC) {
                    help = event.getMusicAction().label(getContext());
                } else if (action == TouchAction.KUSTOM_ACTION) {
                    help = event.getKustomAction().label(getContext());
                } else if (action == TouchAction.OPEN_LINK) {
                    help = event.getUrl();
                } else if (action == TouchAction.CHANGE_VOLUME) {
                    // Stream label and action label joined by a single space.
                    help = event.getVolumeStream().label(getContext()) +
                            " " + event.getVolumeAction().label(getContext());
                } else if (action == TouchAction.TRIGGER_FLOW) {
                    String flowId = event.getFlowId();
                    KContext ctx = getKContext();
                    // Flow names are only looked up when the null-id module is a FlowsContext.
                    if (ctx.getModule(null) instanceof FlowsContext) {
                        RenderFlow flow = ((FlowsContext) ctx.getModule(null))
                                .findFlow(flowId);
                        if (flow != null) {
                            help = flow.getName();
                        }
                    }
                    // Fall back to the flow id when no name is available
                    if (help == null) {
                        help = event.getFlowId();
                    }
                }
                if (help != null) {
                    // The message is the action label, a colon, a space and the detail; for
                    // OPEN_LINK the detail is the URL.
                    Snackbar snackbar = Snackbar
                            .make(snk, String.format("%s: %s", ref, help),
                                    Snackbar.LENGTH_LONG)
                            .setActionTextColor(getResources()
                                    .getColor(R.color.kustom_snackbar_action));
                    // Only intent actions get the edit action, which opens the matching picker
                    // through launchTouchAction.
                    if (action.isIntent()) {
                        snackbar.setAction(R.string.action_edit, (v) -> onSnackbarEditAction(event, v));
                    }
                    snackbar.show();
                }
            }
        }
        return result;
    }

    @Override
    public void onPreviewReset() {
        // Resets the render options in the shared context before the preview is refreshed.
        EditorContext.getInstance(getEditorActivity()).initRenderOptions();
        if (mPreview != null) {
            mPreview.refresh();
        }
    }

    @Override
    @CallSuper
    protected void onPresetStateChanged(@NonNull EditorPresetState state) {
        super.onPresetStateChanged(state);
        // Reselects the stored module if it still exists after the preset change; otherwise falls
        // back to the null-id module and also refreshes the options bar page indexes.
        if( getKContext().getModule(mModuleId)!=null) {
            selectRenderModule(getKContext().getModule(mModuleId));
        } else {
            selectRenderModule(getKContext().getModule(null));
            updateOptionsBarIndices();
        }
    }

    @Override
    public void onPreviewPositionSelected(int x, int y) {
        if (mPreview != null) {
            // Positions arrive one based and pages are zero based, so 1,1 scrolls to page 0,0.
            mPreview.scrollToPage(x - 1, y - 1);
        }
    }


    @Override
    @CallSuper
    protected void onUpdateFlags(@NonNull ContentFlags updateFlags) {
        super.onUpdateFlags(updateFlags);
        if (mPreview != null) {
            mPreview.onFlagsUpdated(updateFlags);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without a parent container no view is inflated and the fragment has no view.
        if (parent == null) {
            return null;
        }
        return inflater.inflate(R.layout.kw_fragment_editor_preview, parent, false);
    }

    @Override
    public void onUpdateRequested() {
        updateOptionsBarIndices();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are cleared; mModuleId is kept so the module can be found again by id.
        mPreview = null;
        mNavigationBar = null;
        mOptionsBar = null;
        mRenderModule = null;
    }

    @Override
    public void onOptionChanged(String option, boolean enabled, String packageName) {

        // The snackbar is suppressed until setup in onResume has finished.
        if (mReady) {
            IntentHelper.showSnackbar(getEditorActivity(), packageName);
        }

        EditorPrefs config = getEditorConfig();
        if ("toggle_lock".equals(option)) {
            config.setPreviewLock(enabled);
            if (mPreview != null) mPreview.setLockPreview(enabled);
        } else if ("toggle_zoom".equals(option)) {
            config.setPreviewAutoZoom(enabled);
            if (mPreview != null) mPreview.setAutoZoom(enabled);
        } else if ("toggle_circle_mask".equals(option)) {
            config.setPreviewCircleMask(enabled);
            if (mPreview != null) mPreview.setCircleMask(enabled);
        } else if ("toggle_ambient".equals(option)) {
            config.setPreviewAmbient(enabled);
            // Turning ambient on turns the INTERACTIVE render flag off, and the reverse; the
            // preview is then given a VISIBILITY update.
            EditorContext.getInstance(getEditorActivity())
                    .getRenderState()
                    .setRenderFlag(KContext.RenderFlag.INTERACTIVE, !enabled);
            if (mPreview != null) mPreview.onFlagsUpdated(ContentFlags.VISIBILITY);
        } else if ("toggle_hide".equals(option)) {
            config.setPreviewHideUnselected(enabled);
            if (mPreview != null) mPreview.setHideUnselected(enabled);
        } else if ("toggle_rotate".equals(option)) {
            // The one toggle value is the disable-animations preference; the preview reads it.
            config.setPreviewRotate(enabled);
            if (mPreview != null) mPreview.setDisableAnimations(enabled);
        } else if ("toggle_gyro".equals(option)) {
            // Gyro and visualizer only update the preferences here; the preview is not told
            // directly.
            config.setPreviewGyro(enabled);
        } else if ("toggle_visualizer".equals(option)) {
            config.setPreviewVisualizer(enabled);
        }
    }

}
