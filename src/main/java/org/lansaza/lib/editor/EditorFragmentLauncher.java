/*
 * Builds and shows a module editor fragment inside an EditorActivity. Callers chain setters that
 * collect arguments, a module id, a back-stack pop count and a preview flag, and then call
 * commit(). commit() creates the fragment through create(), pops back-stack entries if asked,
 * replaces the settings or preview container, and records the transaction under a tag from
 * getFragmentTag(). The returned tag names both the fragment and its back-stack entry.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.lansaza.lib.AppLogger;
import org.lansaza.lib.R;
import org.lansaza.lib.render.RenderModule;

public class EditorFragmentLauncher {

    public static final String MODULE_ID_KEY = "org.lansaza.args.editor.MODULE_ID";
    private final static String TAG = AppLogger.tagFor(EditorFragmentLauncher.class);

    private final EditorActivity activity;

    private final Class<? extends ModuleEditorFragment> fragmentClass;


    private boolean showPreview = false;
    private int popCount = 0;
    private String moduleId = null;
    /**
     * Shared by all put* calls and by create(), which adds the module id to this same bundle
     * before passing it to the fragment.
     */
    private Bundle args = new Bundle();

    protected EditorFragmentLauncher(EditorActivity activity, Class<? extends ModuleEditorFragment> fragmentClass) {
        this.activity = activity;
        this.fragmentClass =  fragmentClass;
    }

    /**
     * Joins the class's simple name and the module id with '@', and writes the literal text null
     * when no id is set; for example, TextEditorFragment with id m1 gives TextEditorFragment@m1.
     */
    public static String getFragmentTag(Class<? extends ModuleEditorFragment> fragmentClass, String moduleId) {
        StringBuilder sb = new StringBuilder();
        sb.append(fragmentClass.getSimpleName());
        sb.append('@');
        if (moduleId != null) {
            sb.append(moduleId);
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    public String commit() {
        String tag = getFragmentTag(fragmentClass, moduleId);

        // A null result means instantiation failed; nothing is shown then, but the tag is still
        // returned.
        ModuleEditorFragment fragment = create();
        if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            // Skipped when popCount is zero or negative. Otherwise the loop call runs exactly
            // popCount times before executePendingTransactions().
            if (popCount > 0) {
                for (int i=0; i<popCount; i++) {
                    fragmentManager.popBackStack();
                }
                // Runs the pops now, so the replace below applies to the back stack as it stands
                // after them.
                fragmentManager.executePendingTransactions();
            }

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (!showPreview) {
                fragmentTransaction.replace(R.id.settings, fragment, tag);
            } else {
                fragmentTransaction.replace(R.id.preview, fragment, tag);
                fragmentTransaction.replace(R.id.settings, new Fragment());
            }
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
            activity.setToolBarTitle(fragment.getTitle(activity));
        }
        return tag;
    }

    public ModuleEditorFragment create() {
        ModuleEditorFragment fragment = null;
        try {
            // Needs an accessible no-argument constructor; otherwise the exception is logged below
            // and null is returned.
            fragment = fragmentClass.newInstance();
            if (moduleId != null) {
                // A null moduleId leaves any MODULE_ID_KEY already stored in args in place.
                args.putString(MODULE_ID_KEY, moduleId);
            }
            fragment.setArguments(args);
        } catch (InstantiationException | IllegalAccessException e) {
            AppLogger.errorWithException(TAG, "Unable to instantiate fragment: " + fragmentClass.getSimpleName(), e);
        }
        return fragment;
    }

    public EditorFragmentLauncher putBundle(String key, Bundle value) {
        args.putBundle(key, value);
        return this;
    }

    public EditorFragmentLauncher enablePreview() {
        showPreview = true;
        return this;
    }

    public EditorFragmentLauncher putInt(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    public EditorFragmentLauncher setPopCount(int popCount) {
        this.popCount = popCount;
        return this;
    }

    public EditorFragmentLauncher setModule(@Nullable RenderModule module) {
        if (module != null) {
            this.moduleId = module.getId();
        } else {
            this.moduleId = null;
        }
        return this;
    }

    public EditorFragmentLauncher setModuleId(String moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public EditorFragmentLauncher putString(String key, String value) {
        args.putString(key, value);
        return this;
    }

    public EditorFragmentLauncher putStringArray(String key, String[] value) {
        args.putStringArray(key, value);
        return this;
    }
}
