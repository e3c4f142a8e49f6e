package org.lansaza.lib.content.source;

import android.content.Context;

public class StringPlaceholderSource extends PlaceholderSource<String> {

    public StringPlaceholderSource() {
        super("string");
    }

    @Override
    public Class<String> getOutputType() {
        return String.class;
    }

    @Override
    protected String loadContent(Context context, ContentFetchOptions options) {
        return "";
    }
}
