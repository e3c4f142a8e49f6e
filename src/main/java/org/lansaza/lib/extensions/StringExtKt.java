/*
 * Gives Java callers a static isNullOrBlank check that hands the string straight to
 * KFile.Companion.
 */
package org.lansaza.lib.extensions;

import org.jetbrains.annotations.Nullable;
import org.lansaza.lib.KFile;

public final class StringExtKt {
    public static final boolean isNullOrBlank(@Nullable String $this$isNullOrBlank) {
        return KFile.Companion.isNullOrBlank($this$isNullOrBlank);
    }
}
