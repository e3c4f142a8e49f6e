/*
 * Adapts a KFile to the PresetFile type. The preset name and type are parsed from the file's path,
 * and each entry is opened as a path relative to that file.
 */
package org.lansaza.lib.preset;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.lansaza.api.preset.PresetFile;
import org.lansaza.lib.KFile;

public class KFilePresetFile extends PresetFile {
    private final KFile file;

    public KFilePresetFile(KFile file) {
        super(PresetFile.parseName(file.getPath()), PresetFile.parseType(file.getPath()));
        this.file = file;
    }

    @Override
    public InputStream open(Context context, String uri) throws IOException {
        // Builds a new KFile with uri appended to this file's path, resolves it against the
        // context and opens a stream; an IOException goes to the caller.
        return new KFile.Builder(file).appendPath(uri).build().resolve(context).openStream();
    }
    @Override
    public String getPresetName() {
        return file.getName();
    }
}
