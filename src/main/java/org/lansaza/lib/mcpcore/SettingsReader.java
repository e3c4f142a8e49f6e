/*
 * Declares keyed lookups over settings: nullable strings, expressions and maps, a presence check,
 * and typed boolean, int and float reads that take a caller default.
 */
package org.lansaza.lib.mcpcore;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SettingsReader {
    @Nullable
    String getString(@NotNull String key);

    boolean hasKey(@NotNull String key);

    @Nullable
    String getExpression(@NotNull String key);

    boolean getBoolean(@NotNull String key, boolean defaultValue);

    int getInt(@NotNull String key, int defaultValue);

    float getFloat(@NotNull String key, float defaultValue);

    @Nullable
    Map<String, Object> getMap(@NotNull String key);
}
