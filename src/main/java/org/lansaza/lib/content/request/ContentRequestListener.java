package org.lansaza.lib.content.request;

import androidx.annotation.NonNull;

/**
 * Told by a {@link ContentRequest} when a load ends with an error entry.
 */
public interface ContentRequestListener {
    void onError(@NonNull Exception error);
}
