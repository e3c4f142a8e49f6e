/*
 * Supplies an empty String under the "string" type suffix and inherits the cached, absent and
 * local reports.
 */
package org.lansaza.lib.content.source;

import android.content.Context;

import androidx.annotation.NonNull;

public class StringSource extends EmptySource<String> {

    public StringSource() {
        super("string");
    }

    @NonNull
    @Override
    public Class<String> getOutputClass() {
        return String.class;
    }

    @Override
    protected String fetch(@NonNull Context context, @NonNull SourceOptions options) {
        // Context and options are ignored, so every fetch gives the same empty value.
        return "";
    }
}
