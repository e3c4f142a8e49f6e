package org.lansaza.lib.mcpcore;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * getString, getExpression and getMap may return null. The typed getters instead take a fallback
 * default.
 */
public interface SettingsReader {
    @Nullable
    String getString(@NotNull String str);

    boolean hasKey(@NotNull String str);

    @Nullable
    String getExpression(@NotNull String str);

    boolean getBoolean(@NotNull String str, boolean z);

    int getInt(@NotNull String str, int i);

    float getFloat(@NotNull String str, float f);

    @Nullable
    Map<String, Object> getMap(@NotNull String str);
}
