package org.lansaza.lib.editorsdk.services;

import app.editor.model.EditorResult;
import app.editor.model.FontDescriptor;
import app.editor.model.PaginatedResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FontService {

    // Applies the default arguments of listFonts
    static Object listFonts$default(FontService service, String query, String category, String variant, int page, int pageSize, Continuation completion, int mask, Object marker) {
        // A non-null marker means a super call with defaults, which is rejected; only a null
        // marker gets through.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listFonts");
        }
        // Mask bits follow parameter order: 1 query, 2 category, 4 variant, 8 page, 0x10 pageSize.
        // A set bit substitutes null, page 0 or 50 per page; e.g. mask 0x18 asks for the first
        // page of 50.
        return service.listFonts((mask & 1) != 0 ? null : query, (mask & 2) != 0 ? null : category, (mask & 4) != 0 ? null : variant,
                (mask & 8) != 0 ? 0 : page, (mask & 0x10) != 0 ? 50 : pageSize, completion);
    }

    // Applies the default arguments of importFont
    static Object importFont$default(FontService service, String familyName, String downloadUrl, String variantId, Continuation completion, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: importFont");
        }
        // Only bit 4 has a default, so variantId becomes "regular"; familyName and downloadUrl
        // always pass through.
        return service.importFont(familyName, downloadUrl, (mask & 4) != 0 ? "regular" : variantId, completion);
    }

    @Nullable
    Object listFonts(@Nullable String query,
                     @Nullable String category,
                     @Nullable String variant,
                     int page,
                     int pageSize,
                     @NotNull Continuation<? super EditorResult<PaginatedResult<FontDescriptor>>> $completion);

    @Nullable
    Object importFont(@NotNull String familyName, @NotNull String downloadUrl, @NotNull String variantId, @NotNull Continuation<? super EditorResult<String>> $completion);

    /**
     * Static forwarders so Java callers can reach the default-argument helpers.
     */
    public static final class FontServiceDefaults {
        public static Object importFont(FontService service, String familyName, String downloadUrl, String variantId, Continuation completion, int mask, Object marker) {
            return FontService.importFont$default(service, familyName, downloadUrl, variantId, completion, mask, marker);
        }

        public static Object listFonts(FontService service, String query, String category, String variant, int page, int pageSize, Continuation completion, int mask, Object marker) {
            return FontService.listFonts$default(service, query, category, variant, page, pageSize, completion, mask, marker);
        }
    }
}
