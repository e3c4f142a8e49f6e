package org.lansaza.lib.utils;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;

/**
 * A JsonWriter whose output is read back as a JsonElement (module settings copies).
 */
public class JsonElementWriter extends JsonWriter {
    private final StringWriter buffer;

    public JsonElementWriter() {
        this(new StringWriter());
    }

    private JsonElementWriter(StringWriter buffer) {
        super(buffer);
        this.buffer = buffer;
    }

    /**
     * The written document; throws JsonSyntaxException while it is incomplete.
     */
    @NonNull
    public JsonElement getElement() {
        return JsonParser.parseString(buffer.toString());
    }
}
