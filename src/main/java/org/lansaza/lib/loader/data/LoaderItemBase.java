/*
 * Abstract LoaderEntry whose subclasses must build a non-null display title from a Context; STABLE
 * is assigned 8 in a static initialiser.
 */
package org.lansaza.lib.loader.data;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public abstract class LoaderItemBase implements LoaderEntry {

    @JvmField
    public static final int STABLE;

    static {
        STABLE = 8;
    }

    @NotNull
    public abstract String resolveTitle(@NotNull Context context);

}
