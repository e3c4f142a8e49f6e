package org.lansaza.lib.content.source;

import android.content.Context;

public abstract class PlaceholderSource<OutputType> extends ContentSource<OutputType> {

    protected PlaceholderSource(String name) {
        super("kuri://empty/" + name);
    }

    @Override
    public final boolean isCached(Context context) {
        return false;
    }

    @Override
    public final boolean isRemote() {
        return false;
    }

    @Override
    public final boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public final long getLastModified(Context context) {
        return 0;
    }
}
