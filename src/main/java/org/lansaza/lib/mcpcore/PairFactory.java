/*
 * Builds an ApiContext whose two constructor flags both take the single given value.
 */
package org.lansaza.lib.mcpcore;

import org.jetbrains.annotations.NotNull;

public final class PairFactory {
    @NotNull
    public static final ApiContext createPair(boolean enabled) {
        return new ApiContext(enabled, enabled);
    }
}
