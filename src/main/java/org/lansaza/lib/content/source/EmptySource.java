/*
 * Base for sources that hold no data: each reports itself as cached, absent, local and modified at
 * zero, so a subclass such as StringSource only adds its output class and fetch.
 */
package org.lansaza.lib.content.source;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class EmptySource<OutputType> extends ContentSource<OutputType> {

    protected EmptySource(@NonNull String type) {
        super("kuri://empty/" + type);
    }

    @Override
    public final boolean isCached(@NonNull Context context) {
        return true;
    }

    @Override
    public final boolean exists(@NonNull Context context) {
        return false;
    }

    @Override
    public final long getLastModified(@NonNull Context context) {
        return 0;
    }

    @Override
    public final boolean isRemote() {
        return false;
    }
}
