/*
 * Implements LoaderEntry with no instance state; the class holds only one static constant.
 */
package org.lansaza.lib.loader.data;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class LoaderPlaceholderEntry implements LoaderEntry {
    public static final int STABLE = 0;
}
