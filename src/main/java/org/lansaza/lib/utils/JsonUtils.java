/*
 * Null-tolerant helpers for reading and writing Gson JSON trees. Getters take a possibly null
 * object and a key. When the object, key or value type doesn't fit, they fall back to a default,
 * to null or to the enum's first constant, and they log type errors under TAG instead of throwing.
 * Writers skip or remove keys for null and empty values, and putEnum mirrors getEnum by omitting
 * the first constant, so a round trip restores it. Non-primitive values and file contents are
 * serialised and parsed with the shared Gson from ApiUtils.
 */
package org.lansaza.lib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.lansaza.lib.utils.FileUtils;
import org.lansaza.lib.utils.StringUtils;
import org.lansaza.lib.ApiUtils;
import org.lansaza.lib.Logger;

public class JsonUtils {

    private static final String TAG = Logger.makeTag(JsonUtils.class);

    /**
     * A null value removes the key rather than storing JSON null, so the getters here see it as
     * missing. Types other than the four handled are stored as their toString text.
     */
    public static void putJsonValue(@androidx.annotation.NonNull JsonObject out, @androidx.annotation.NonNull String key, @androidx.annotation.Nullable Object value) {
        if (value != null) {
            if (value instanceof JsonElement) {
                out.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                out.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                out.addProperty(key, (Boolean) value);
            } else if (value instanceof String) {
                out.addProperty(key, (String) value);
            } else {
                out.addProperty(key, value.toString());
            }
        } else {
            out.remove(key);
        }
    }

    /**
     * Each element is read with getAsString, and the joiner goes only between elements:
     * ["a",1,true] with ", " gives "a, 1, true". A null or empty array gives "", and errors from
     * getAsString are not caught.
     */
    public static String joinArray(@androidx.annotation.Nullable JsonArray array, String joiner) {
        StringBuilder sb = new StringBuilder();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                sb.append(array.get(i).getAsString());
                if (i < array.size() - 1) {
                    sb.append(joiner);
                }
            }
        }
        return sb.toString();
    }

    /**
     * src is deep-copied and with is only iterated, so neither input changes. Keys from with
     * replace those in src: {"a":1,"b":2} merged with {"b":3} gives {"a":1,"b":3}.
     */
    public static JsonObject merge(JsonObject src, JsonObject with) {
        JsonObject dest = src.deepCopy();
        for (Map.Entry<String, JsonElement> e : with.entrySet()) {
            dest.add(e.getKey(), e.getValue());
        }
        return dest;
    }

    public static int getColor(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key, int defValue) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // A numeric value is used directly as the packed int. Any other value is read
                    // as text and parsed by UnitHelper, which receives defValue as its own
                    // fallback. An exception of any kind is logged and gives defValue.
                    if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
                        return element.getAsInt();
                    }
                    return UnitHelper.parseColorOrDefault(element.getAsString(), defValue);

                } catch (Exception e) {
                    Logger.log(TAG, "Unable to get Color from JsonObject", e);
                }
            }
        }
        return defValue;
    }

    public static double getDouble(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key, double defValue) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // A JSON null, an object or a non-numeric string such as "abc" throws one of
                    // the caught types and yields defValue.
                    return element.getAsDouble();
                } catch (ClassCastException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                    Logger.log(TAG, "Unable to get Int from JsonObject", e);
                }
            }
        }
        return defValue;
    }

    /**
     * The enum must have at least one constant. A null object, a missing key or a name that
     * doesn't exactly match a constant all return getEnumConstants()[0].
     */
    public static <T extends Enum<T>> T getEnum(@androidx.annotation.NonNull Class<T> enumType, @androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key) {
        if (json != null) {
            try {
                JsonElement element = json.get(key);
                if (element != null) {
                    return Enum.valueOf(enumType, element.getAsString());
                }
            } catch (Exception e) {
                Logger.log(TAG, "Unable to get Enum from JsonObject", e);
            }
        }
        return enumType.getEnumConstants()[0];
    }

    public static int getInt(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key, int defValue) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // Same fallbacks as getDouble: a value that can't be read as an int is logged
                    // and gives defValue.
                    return element.getAsInt();
                } catch (ClassCastException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                    Logger.log(TAG, "Unable to get Int from JsonObject", e);
                }
            }
        }
        return defValue;
    }

    public static JsonArray getArray(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // A value of another type, including JSON null, throws IllegalStateException,
                    // and the method then returns null just as for a missing key.
                    return element.getAsJsonArray();
                } catch (ClassCastException | IllegalStateException e) {
                    Logger.log(TAG, "Unable to get JsonObject from JsonObject", e);
                }
            }
        }
        return null;
    }

    public static JsonObject getObject(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // As in getArray, a non-object value is logged and treated like a missing key.
                    return element.getAsJsonObject();
                } catch (ClassCastException | IllegalStateException e) {
                    Logger.log(TAG, "Unable to get JsonObject from JsonObject", e);
                }
            }
        }
        return null;
    }

    public static String getString(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key) {
        return getStringOrDefault(json, key, null);
    }

    public static String getStringOrDefault(@androidx.annotation.Nullable JsonObject json, @androidx.annotation.NonNull String key, String def) {
        if (json != null) {
            JsonElement element = json.get(key);
            if (element != null) {
                try {
                    // Numbers and booleans come back as their text. JSON null, objects and arrays
                    // are serialised with the shared Gson, so a nested object yields its JSON
                    // text.
                    if (element.isJsonPrimitive()) {
                        return element.getAsString();
                    } else {
                        return ApiUtils.getGson().toJson(element);
                    }
                } catch (ClassCastException | IllegalStateException e) {
                    Logger.log(TAG, "Unable to get String from JsonObject", e);
                }
            }
        }
        return def;
    }

    /**
     * Removes toNuke at the current level before descending, then recurses into nested objects and
     * arrays, editing t in place. {"a":1,"b":{"a":2},"c":[{"a":3}]} with "a" becomes
     * {"b":{},"c":[{}]}.
     */
    public static void removeKeyRecursively(@androidx.annotation.NonNull String toNuke, @androidx.annotation.NonNull JsonElement t) {
        if (t.isJsonObject()) {
            JsonObject json = t.getAsJsonObject();
            json.remove(toNuke);
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue() != null && (entry.getValue().isJsonObject() || entry.getValue().isJsonArray())) {
                    removeKeyRecursively(toNuke, entry.getValue());
                }
            }
        } else if (t.isJsonArray()) {
            for (JsonElement elm : t.getAsJsonArray()) {
                if (elm != null && (elm.isJsonObject() || elm.isJsonArray())) {
                    removeKeyRecursively(toNuke, elm);
                }
            }
        }
    }

    /**
     * Stores the enum value only if it is not the first (default) constant
     */
    public static void putEnum(String key, Enum<?> value, JsonObject context) {
        // getEnum returns the first constant for a missing key, so skipping that constant here
        // loses nothing on a round trip.
        if (value != null && value != value.getDeclaringClass().getEnumConstants()[0]) {
            context.addProperty(key, value.name());
        }
    }

    public static void putIfNotEmpty(String name, String value, JsonObject context) {
        // Only null and "" are skipped; whitespace-only strings are still written.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            context.addProperty(name, value);
        }
    }

    public static JsonObject readJsonFile(File file) throws IOException, JsonSyntaxException {
        // The file is decoded with the platform default charset. I/O errors and malformed JSON
        // propagate to the caller.
        String fileContent = org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset());
        return ApiUtils.getGson().fromJson(fileContent, JsonObject.class);
    }

}
