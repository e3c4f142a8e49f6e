/*
 * Stateless marker LoaderEntry that stands for an empty entry and carries only a STABLE constant.
 */
package org.lansaza.lib.loader.data;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.jvm.JvmField;

/**
 * Represents an empty entry
 */
@StabilityInferred(parameters = 1)
public final class EmptyLoaderEntry implements LoaderEntry {

    @JvmField
    public static final int STABLE = 0;
}
