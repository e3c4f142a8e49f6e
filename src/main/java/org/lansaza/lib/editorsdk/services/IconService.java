package org.lansaza.lib.editorsdk.services;

import app.editor.model.EditorResult;
import app.editor.model.IconDescriptor;
import app.editor.model.IconPackDescriptor;
import app.editor.model.PaginatedResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IconService {

    // Applies the default arguments of listIconPacks
    static Object listIconPacks$default(IconService receiver, String query, String style, int page, int pageSize, Continuation completion, int mask, Object marker) {
        // A non-null marker means a super call with defaults, which is rejected.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listIconPacks");
        }
        // Mask bits: 1 query, 2 style, 4 page, 8 pageSize, defaulting to null, null, 0 and 50;
        // e.g. mask 0xC gives the first page of 50.
        return receiver.listIconPacks((mask & 1) != 0 ? null : query, (mask & 2) != 0 ? null : style, (mask & 4) != 0 ? 0 : page, (mask & 8) != 0 ? 50 : pageSize,
                completion);
    }

    // Applies the default arguments of listIcons
    static Object listIcons$default(IconService receiver, String packId, String section, String query, int page, int pageSize, Continuation completion, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listIcons");
        }
        // packId has no default, so bit 1 is never read; 2 section, 4 query, 8 page, 0x10
        // pageSize.
        return receiver.listIcons(packId, (mask & 2) != 0 ? null : section, (mask & 4) != 0 ? null : query, (mask & 8) != 0 ? 0 : page,
                (mask & 0x10) != 0 ? 50 : pageSize, completion);
    }

    @Nullable
    Object listIconPacks(@Nullable String query, @Nullable String style, int page, int pageSize, @NotNull Continuation<? super EditorResult<PaginatedResult<IconPackDescriptor>>> $completion);

    @Nullable
    Object listIcons(@NotNull String packId, @Nullable String section, @Nullable String query, int page, int pageSize, @NotNull Continuation<? super EditorResult<PaginatedResult<IconDescriptor>>> $completion);


    public static final class IconServiceDefaults {
        public static Object listIconPacks(IconService receiver, String query, String style, int page, int pageSize, Continuation completion, int mask, Object marker) {
            return IconService.listIconPacks$default(receiver, query, style, page, pageSize, completion, mask, marker);
        }

        public static Object listIcons(IconService receiver, String packId, String section, String query, int page, int pageSize, Continuation completion, int mask, Object marker) {
            return IconService.listIcons$default(receiver, packId, section, query, page, pageSize, completion, mask, marker);
        }
    }
}
