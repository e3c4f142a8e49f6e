/*
 * Declares how the editor lists images and imports one from raw bytes with an optional name, and
 * the import yields a String result. A static helper and its nested forwarding class let Java
 * callers leave out the name by setting a mask bit.
 */
package org.lansaza.lib.editorsdk.services;

import app.editor.model.EditorResult;
import app.editor.model.ImageDescriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ImageService {

    // Applies the default arguments of importImage
    static EditorResult importImage$default(ImageService receiver, byte[] bytes, String name, int mask, Object marker) {
        // A non-null marker means a super call, which this helper refuses instead of applying
        // defaults.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: importImage");
        }
        // Only bit 2 is read, passing null for name; bytes has no default.
        return receiver.importImage(bytes, (mask & 2) != 0 ? null : name);
    }

    @NotNull
    EditorResult<List<ImageDescriptor>> listImages();

    @NotNull
    EditorResult<String> importImage(@NotNull byte[] bytes, @Nullable String name);


    public static final class ImageServiceDefaults {
        /**
         * Forwards its arguments unchanged to the interface's static helper, so mask bit 2 still
         * drops the name.
         */
        public static EditorResult importImage(ImageService receiver, byte[] bytes, String name, int mask, Object marker) {
            return ImageService.importImage$default(receiver, bytes, name, mask, marker);
        }

    }
}
