/*
 * Loads a named icon set from a JSON description and a font file, and looks icons up by name. load
 * reads the JSON with Gson's JsonReader and builds a FontIcon from each entry's properties. It
 * stores each icon in an insertion-ordered map keyed by the icon's lowercased name, so a later
 * icon with the same name replaces the earlier one but keeps its position. A lookup that misses
 * falls back to the first icon. For an empty set, that first icon comes from DEFAULT.
 */
package org.lansaza.lib.icons;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.lansaza.lib.KFile;
import org.lansaza.lib.KLog;
import org.lansaza.lib.utils.StringHelper;

public class FontIconSet {
    /**
     * The tag is built from FontIcon.class, not FontIconSet, so lines logged by load carry the
     * icon class's tag.
     */
    private static final String LOG_TAG = KLog.makeLogTag(FontIcon.class);
    public static final FontIconSet DEFAULT = new DefaultFontIconSet();

    private final String name;
    private final Typeface typeface;
    /**
     * The map keeps the order of the JSON file, which getFirstIcon and getIcons rely on.
     */
    private final LinkedHashMap<String, FontIcon> icons = new LinkedHashMap<>();

    protected FontIconSet(String name, Typeface typeface) {
        this.name = name;
        this.typeface = typeface;
    }

    public int size() {
        return icons.size();
    }

    public FontIcon getFirstIcon() {
        if (icons.size() > 0) {
            return getIcons().iterator().next();
        }
        return DEFAULT.getFirstIcon();
    }

    public Collection<FontIcon> getIcons() {
        return Collections.unmodifiableCollection(icons.values());
    }

    public String getDisplayName() {
        return StringHelper.toDisplayName(name);
    }

    public String getName() {
        return name;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public FontIcon getIcon(String iconRefId) {
        // Keys are lowercase and iconRefId is not, so a lookup for "Home" misses and returns the
        // first icon instead.
        if (!TextUtils.isEmpty(iconRefId) && icons.containsKey(iconRefId)) {
            return icons.get(iconRefId);
        }
        return getFirstIcon();
    }

    // Same path with the extension replaced by ".json"
    public static KFile getJsonFile(String fontFilePath) {
        if (fontFilePath != null) {
            // The regex replaces the last dot and everything after it, so "/fonts/set.ttf" becomes
            // "/fonts/set.json". A path with no dot at all is left unchanged.
            return new KFile.Builder(fontFilePath.replaceAll("\\.[^\\.]*$", ".json")).build();
        }
        return null;
    }

    private void addIcon(FontIcon icon) {
        icons.put(icon.getName(), icon);
    }

    // Reads the "icons" array, taking "name" and "code" from each icon's "properties"
    public static FontIconSet load(File jsonFile, File fontFile) throws IOException {
        long start = System.currentTimeMillis();
        // The set name is the file name without its last extension, so "material.json" gives
        // "material".
        String setName = jsonFile.getName().replaceAll("\\.[^\\.]*$", "");
        Typeface typeface = Typeface.createFromFile(fontFile);

        final FontIconSet set = new FontIconSet(setName, typeface);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(jsonFile));
        JsonReader reader = new JsonReader(new BufferedReader(new InputStreamReader(in)));
        try {
        // Lenient mode lets the reader accept input that is not strict JSON, such as comments or
        // unquoted names.
        reader.setLenient(true);
        reader.beginObject();

        while (reader.hasNext()) {
            String rootName = reader.nextName();
            if ("icons".equals(rootName)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    FontIcon icon = new FontIcon();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String objName = reader.nextName();
                        if ("properties".equals(objName)) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                String propName = reader.nextName();
                                if ("name".equals(propName)) {
                                    icon.setName(reader.nextString());
                                } else if ("code".equals(propName)) {
                                    icon.setCode(reader.nextInt());
                                } else {
                                    reader.skipValue();
                                }
                            }
                            reader.endObject();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // The icon is added only after its object closes, so the map key is whatever
                    // name the properties set. Missing fields keep FontIcon's defaults.
                    set.addIcon(icon);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        } finally {
            // Closing the reader also closes the file stream beneath it, even when parsing throws.
            reader.close();
        }

        KLog.log(LOG_TAG, "Loaded set '%s' in %sms", set.getName(), (System.currentTimeMillis() - start));
        return set;
    }
}
