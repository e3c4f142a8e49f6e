/*
 * Creates a module fragment by reflection and commits it into the editor activity's settings or
 * preview container. Callers chain setters to pick a module id, bundle arguments, preview mode and
 * a pop count, then call show. show uses build to create the fragment with the module id added to
 * its arguments, places it under a tag of the form SimpleName@moduleId, and refreshes the activity
 * toolbar from the fragment's title and subtitle.
 */
package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.render.RenderModule;

/**
 * Small builder that instantiates a module fragment and shows it.
 *
 * Each fragment is tagged as: <class>@<moduleId>
 */
public class BaseFragmentBuilder {

    private static final String TAG = KLog.makeLogTag(BaseFragmentBuilder.class);
    private final EditorActivity activity;
    private final Class<? extends BaseModuleFragment> fragmentClass;
    private  boolean previewMode;
    /**
     * The number of times show calls the fragment manager's f before committing; zero or a
     * negative value skips both that loop and the following b call.
     */
    private  int popCount;
    private  String moduleId;
    /**
     * One Bundle lasts for the builder's lifetime. build adds MODULE_ID to it only when an id is
     * set, then gives that same Bundle to the fragment.
     */
    private final Bundle arguments;

    protected BaseFragmentBuilder(EditorActivity activity, Class<? extends BaseModuleFragment> fragmentClass) {
        this.previewMode = false;
        this.popCount = 0;
        this.moduleId = null;
        this.arguments = new Bundle();
        this.activity = activity;
        this.fragmentClass = fragmentClass;
    }

    public BaseFragmentBuilder setPopCount(int count) {
        popCount = count;
        return this;
    }

    public BaseModuleFragment build() {
        BaseModuleFragment fragment = null;
        try {
            // This requires a public no-argument constructor. On failure the error is logged and
            // null is returned, so show skips the transaction but still returns the tag.
            fragment = fragmentClass.newInstance();
            if (moduleId != null) {
                arguments.putString("org.lansaza.args.editor.MODULE_ID", moduleId);
            }
            fragment.setArguments(arguments);
        } catch (InstantiationException | IllegalAccessException e) {
            KLog.error(TAG, "Unable to instantiate fragment: " + fragmentClass.getSimpleName(), e);
        }
        return fragment;
    }

    public BaseFragmentBuilder enablePreview() {
        previewMode = true;
        return this;
    }

    public BaseFragmentBuilder putString(String key, String value) {
        arguments.putString(key, value);
        return this;
    }

    public BaseFragmentBuilder putInt(String key, int value) {
        arguments.putInt(key, value);
        return this;
    }

    public BaseFragmentBuilder putStringArray(String key, String[] array) {
        arguments.putStringArray(key, array);
        return this;
    }

    public BaseFragmentBuilder putBundle(String key, Bundle bundle) {
        arguments.putBundle(key, bundle);
        return this;
    }

    /**
     * A null module clears the id, and the tag then ends in null.
     */
    public BaseFragmentBuilder setModule(RenderModule module) {
        if (module != null) {
            moduleId = module.getId();
        } else {
            moduleId = null;
        }
        return this;
    }

    public BaseFragmentBuilder setModuleId(String moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    /**
     * Example: a class named FooFragment with module id abc gives FooFragment@abc, and a null id
     * gives FooFragment@null.
     */
    public static String getFragmentTag(Class<? extends BaseModuleFragment> fragmentClass, String moduleId) {
        StringBuilder builder = new StringBuilder();
        builder.append(fragmentClass.getSimpleName());
        builder.append('@');
        if (moduleId != null) {
            builder.append(moduleId);
        } else {
            builder.append("null");
        }
        return builder.toString();
    }

    public String show() {
        // The tag is computed before build, so it is returned even when instantiation fails.
        String tag = getFragmentTag(fragmentClass, moduleId);
        BaseModuleFragment fragment = build();
        if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (popCount > 0) {
                for (int i = 0; i < popCount; i++) {
                    fragmentManager.f();
                }
                fragmentManager.b();
            }
            FragmentTransaction transaction = fragmentManager.a();
            if (!previewMode) {
                transaction.b(R.id.settings, fragment, tag);
            } else {
                // In preview mode the module fragment goes into the preview container and the
                // settings container gets a blank Fragment, both in the same transaction.
                Fragment emptyFragment = new Fragment();
                transaction.b(R.id.preview, fragment, tag);
                transaction.b(R.id.settings, emptyFragment);
            }
            transaction.a(tag);
            transaction.a();
            // Toolbar text is taken from the new fragment right after the transaction is
            // committed.
            activity.updateToolbar(fragment.getTitle(activity), fragment.getSubtitle(activity));
        }
        return tag;
    }
}
