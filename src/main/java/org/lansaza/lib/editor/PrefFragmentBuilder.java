package org.lansaza.lib.editor;

import android.os.Bundle;

import androidx.annotation.r0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.t0_2;

import org.lansaza.lib.AppResourceIds.ActionIds;
import org.lansaza.lib.Logger;
import org.lansaza.lib.render.RenderModule;

/**
 * Class to generate and send to the {@link EditorActivity} the fragment for editing
 * a {@link RenderModule}
 *
 */
public class PrefFragmentBuilder {

    /**
     * AnimationEditorFragment also uses this key to pass the module id on to its tab fragment.
     */
    public static final    String MODULE_ID_KEY = "org.lansaza.args.editor.MODULE_ID";
    private static final String logTag = Logger.makeTag(PrefFragmentBuilder.class);

    private final EditorActivity                               host;
    private final Class<? extends ModuleEditorFragment>        fragmentClass;
    private       boolean                                      previewMode    = false;
    private       int                                          backStackDepth = 0;
    private       String                                       moduleId       = null;
    private       Bundle                                       args           = new Bundle();

    /**
     * @param host          {@link EditorActivity} instance of the {@link android.app.Activity} hosting the fragment
     * @param fragmentClass class of the fragment to be created
     */
    protected PrefFragmentBuilder(EditorActivity host, Class<? extends ModuleEditorFragment> fragmentClass) {
        this.host = host;
        this.fragmentClass = fragmentClass;
    }

    /**
     * @param fragmentClass class of the fragment to be created
     * @param moduleId id of the module related to the fragment
     * @return tag of the fragments converted to string
     */
    public static String createFragmentTag(Class<? extends ModuleEditorFragment> fragmentClass, String moduleId) {
        // For example, a class named AnimationEditorFragment with module "m1" gives
        // "AnimationEditorFragment@m1", and with no module it gives
        // "AnimationEditorFragment@null". The same class and module always give the same tag.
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

    /**
     * Commit the fragment to the {@link EditorActivity}
     *
     * @return the tag fragment id
     */
    public String commit() {

        // The tag is built before creation, so it is returned even when creation fails and nothing
        // is committed.
        String tag = createFragmentTag(fragmentClass, moduleId);
        EditorFragment fragment = createFragment();

        if (fragment != null) {
            FragmentManager fm = host.Z1();
            // A depth of zero or less skips this block completely.
            if (backStackDepth > 0) {
                for (int i = 0; i < backStackDepth; i++) {
                    fm.r1();
                }
                fm.r0();
            }

            t0_2 trans = fm.w();
            // In preview mode the fragment goes into the preview container, and the settings
            // container gets an empty Fragment.
            if (!previewMode) {
                trans.z(ActionIds.settings, fragment, tag);

            } else {
                trans.z(ActionIds.preview, fragment, tag);
                trans.y(ActionIds.settings, new Fragment());
            }
            trans.k(tag);
            trans.m();
            // The subtitle comes from the new fragment, right after the transaction.
            host.setSubtitle(fragment.getSubtitle(host));
        }
        return tag;
    }

    /**
     * Create the fragment with the arguments set in the builder
     *
     * @return the built fragment
     */
    public ModuleEditorFragment createFragment() {
        ModuleEditorFragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
            // args is the same Bundle on every call, so a module id put earlier stays in it when
            // moduleId is later null.
            if (moduleId != null) {
                args.putString(MODULE_ID_KEY, moduleId);
            }
            fragment.K2(args);
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.logError(logTag, "Unable to instantiate fragment: " + fragmentClass.getSimpleName(), e);
            // commit then skips the transaction but still returns the tag.
            fragment = null;
        }
        return fragment;
    }

    /**
     * Add the a bundle to the list of arguments
     *
     * @param key   key used to identify the bundle
     * @param value bundle to be added
     * @return self
     */
    public PrefFragmentBuilder putBundle(String key, Bundle value) {
        args.putBundle(key, value);
        return this;
    }

    /**
     * Configure the builder to generate the preview
     *
     * @return self
     */
    public PrefFragmentBuilder asPreview() {
        this.previewMode = true;
        return this;
    }

    /**
     * Add the an integer the list of arguments
     *
     * @param key   key used to identify the integer
     * @param value integer to be added
     * @return self
     */
    public PrefFragmentBuilder putInt(String key, int value) {
        args.putInt(key, value);
        return this;
    }

    /**
     * Set the depth to send to the stack where push the built fragment
     *
     * @param depth depth to pop from the stack before adding the fragment
     * @return self
     */
    public PrefFragmentBuilder setBackStackDepth(int depth) {
        // Values of zero or less skip popping in commit.
        this.backStackDepth = depth;
        return this;
    }

    /**
     * Specify the module to create the fragment for
     *
     * @param module the module to create the fragment for
     * @return self
     */
    public PrefFragmentBuilder setModule(@r0_2 RenderModule module) {
        // A null module clears the id, giving a tag ending in "@null" and no MODULE_ID_KEY entry
        // from this builder.
        if (module != null) {
            this.moduleId = module.getId();
        } else {
            this.moduleId = null;
        }
        return this;
    }

    /**
     * Specify the id of the module to link to the fragment
     *
     * @param moduleId the id to be set
     * @return self
     */
    public PrefFragmentBuilder setModuleId(String moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    /**
     * Add the a string the list of arguments
     *
     * @param key   key used to identify the string
     * @param value string to be added
     * @return self
     */
    public PrefFragmentBuilder putString(String key, String value) {
        args.putString(key, value);
        return this;
    }

    /**
     * Add the a string array to the list of arguments
     *
     * @param key   key used to identify the string array
     * @param value string array to be added
     * @return self
     */
    public PrefFragmentBuilder putStringArray(String key, String[] value) {
        args.putStringArray(key, value);
        return this;
    }
}
