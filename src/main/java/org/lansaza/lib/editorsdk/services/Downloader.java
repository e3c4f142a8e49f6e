/*
 * Declares one coroutine-style operation that fetches the bytes at a URL and resumes the given
 * continuation with them.
 */
package org.lansaza.lib.editorsdk.services;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Downloader {

    @Nullable
    public Object download(@NotNull String url, @NotNull Continuation<? super byte[]> continuation);
}
