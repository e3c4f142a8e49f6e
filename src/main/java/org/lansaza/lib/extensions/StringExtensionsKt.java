/*
 * Treats null and a zero-length string alike as empty, returning true for either.
 */
package org.lansaza.lib.extensions;

import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.KFile;

public final class StringExtensionsKt {
    public static final boolean isNullOrEmpty(@Nullable String str) {
        return str == null || str.length() == 0;
    }
}
