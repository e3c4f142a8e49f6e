package org.lansaza.lib.render;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.ContentFlags;

/**
 * Holder of global variables (a globals layer), modules and formulas read and write globals
 * through it by name.
 */
public interface GlobalsContext {

    /**
     * Told when a global value changes
     */
    interface GlobalChangeListener {
        void onGlobalChanged(GlobalsContext globalsContext, String key);
    }

    /**
     * @return all global vars, in their stored order
     */
    @NonNull
    GlobalVar[] getGlobalVars();

    /**
     * @return all global vars sorted by key
     */
    @NonNull
    GlobalVar[] getSortedGlobals();

    /**
     * @return the global var with this name, or null
     */
    @Nullable
    GlobalVar getGlobalVar(String name);

    boolean hasGlobal(String name);

    /**
     * @return the stored name of the global this name points to
     */
    @NonNull
    String resolveName(String name);

    /**
     * @return the current value of the global, or null if none
     */
    @Nullable
    Object getValue(String name);

    @Nullable
    String getStringValue(String name);

    /**
     * Sets the value of a global, modules using it update
     */
    void setGlobalValue(String name, Object value);

    /**
     * @return the content flags the value of the global depends on
     */
    @NonNull
    ContentFlags getContentFlags(String name);

    @NonNull
    FeatureFlags getFeatureFlags(String name);
}
