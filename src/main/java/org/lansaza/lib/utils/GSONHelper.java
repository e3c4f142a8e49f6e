/*
 * Null-tolerant readers and writers for Gson JsonObject fields, plus a recursive key remover. The
 * getters return null or a caller-given default when the object or key is missing, or when the
 * value cannot be converted; conversion failures are logged, not thrown. The writers skip or
 * remove keys for null, empty or first-constant values. getEnum and putEnum share a convention:
 * the first declared enum constant is the value for an absent key, so it is never written.
 */
package org.lansaza.lib.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;

public class GSONHelper {

    private static final String logTag = KLog.makeLogTag(GSONHelper.class);

    /**
     * Recursively removes the given key from an element and from all nested objects and arrays
     */
    public static void removeKeyRecursive(String key, JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject jObj = element.getAsJsonObject();
            // The key is removed before the entries are iterated, so its old value is not visited.
            jObj.remove(key);
            // Only nested objects and arrays are descended into. Other values are left
            // alone.
            for(Map.Entry<String,JsonElement> entry : jObj.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue().isJsonObject()
                        || entry.getValue().isJsonArray()) {
                        removeKeyRecursive(key, entry.getValue());
                    }
                }
            }
        } else if (element.isJsonArray()) {
            // Arrays hold no keys of their own; only objects nested in them, at any depth, are
            // changed.
            for(JsonElement sub : element.getAsJsonArray()) {
                if (sub != null) {
                    if (sub.isJsonObject()
                        || sub.isJsonArray()) {
                        removeKeyRecursive(key, sub);
                    }
                }
            }
        }
    }

    /**
     * A key holding a JSON null or a non-object value makes getAsJsonObject throw; that is caught,
     * logged and turned into null.
     */
    public static JsonObject getJsonObject(JsonObject jsonObject, String name) {
        JsonElement jsonElement;
        if (jsonObject == null || (jsonElement = jsonObject.get(name)) == null) {
            return null;
        }
        try {
            return jsonElement.getAsJsonObject();
        } catch (ClassCastException | IllegalStateException ex) {
            KLog.warning(logTag, "Unable to get JsonObject from JsonObject", ex);
        }
        return null;
    }

    public static String getString(JsonObject jsonObject, String name) {
        return getStringOrDefault(jsonObject, name, null);
    }

    /**
     * Example: ["a","b","c"] with ", " gives "a, b, c", and a null array gives "". Each element is
     * read with getAsString, so any element that is not a primitive throws out of this method.
     */
    public static String joinArray(JsonArray jsonArray, String delimiter) {
        StringBuilder sb = new StringBuilder();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                sb.append(jsonArray.get(i).getAsString());
                if (i < jsonArray.size() - 1) {
                    sb.append(delimiter);
                }
            }
        }
        return sb.toString();
    }

    public static String getStringOrDefault(JsonObject jsonObject, String name, String defaultValue) {
        JsonElement jsonElement;
        if (jsonObject == null || (jsonElement = jsonObject.get(name)) == null) {
            return defaultValue;
        }
        try {
            // Non-primitive elements do not fall back to the default. They come back as
            // text produced by the shared Gson instance.
            if (jsonElement.isJsonPrimitive()) {
                return jsonElement.getAsString();
            } else {
                return KEnv.getGson().toJson(jsonElement);
            }
        } catch (ClassCastException | IllegalStateException ex) {
            KLog.warning(logTag, "Unable to get String from JsonObject", ex);
        }
        return defaultValue;
    }

    public static int getIntOrDefault(JsonObject jsonObject, String name, int defaultValue) {
        JsonElement jsonElement;
        if (jsonObject == null || (jsonElement = jsonObject.get(name)) == null) {
            return defaultValue;
        }
        // A value that cannot be read as a number (a JSON null, a non-numeric string) falls back
        // to the default.
        try {
            // A numeric primitive is truncated, so 3.7 gives 3; a string primitive is parsed, so
            // "42" gives 42.
            return jsonElement.getAsInt();
        } catch (ClassCastException | IllegalStateException | NumberFormatException | UnsupportedOperationException ex) {
            KLog.warning(logTag, "Unable to get Int from JsonObject", ex);
        }
        return defaultValue;
    }

    /**
     * Works the same as getIntOrDefault but reads with getAsDouble, so both 2.5 and the string
     * "2.5" give 2.5.
     */
    public static double getDoubleOrDefault(JsonObject jsonObject, String name, double defaultValue) {
        JsonElement jsonElement;
        if (jsonObject == null || (jsonElement = jsonObject.get(name)) == null) {
            return defaultValue;
        }
        try {
            return jsonElement.getAsDouble();
        } catch (ClassCastException | IllegalStateException | NumberFormatException | UnsupportedOperationException ex) {
            KLog.warning(logTag, "Unable to get Int from JsonObject", ex);
        }
        return defaultValue;
    }

    /**
     * Matches the stored string exactly against constant names with Enum.valueOf. A missing
     * object, a missing key or an unknown name such as "on" for constants OFF, ON all return the
     * first declared constant, OFF.
     */
    public static <T extends Enum<T>> T getEnum(Class<T> enumClass,
                                      JsonObject jsonObject,
                                      String name) {

        try {
            if (jsonObject != null) {
                JsonElement jsonElement = jsonObject.get(name);
                if (jsonElement != null) {
                    return Enum.valueOf(enumClass, jsonElement.getAsString());
                }
            }
        } catch (Exception e) {
            KLog.warning(logTag, "Unable to get Enum from JsonObject", e);
        }
        return enumClass.getEnumConstants()[0];
    }

    public static JsonArray getJsonArray(JsonObject jsonObject, String name) {
        JsonElement jsonElement;
        if (jsonObject != null && (jsonElement = jsonObject.get(name)) != null) {
            try {
                return jsonElement.getAsJsonArray();
            } catch (ClassCastException | IllegalStateException ex) {
                KLog.warning(logTag, "Unable to get JsonObject from JsonObject", ex);
            }
        }
        return null;
    }

    /**
     * Numbers, booleans and strings are stored as typed primitives, and a JsonElement is added as
     * it is. Any other object is stored as its toString() text.
     */
    public static void putValue(JsonObject jsonObject, String key, Object value) {
        // A null value is not stored. It goes through jsonObject.remove(key), the same call
        // removeKeyRecursive applies to its key.
        if (value != null) {
            if (value instanceof JsonElement) {
                jsonObject.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                jsonObject.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                jsonObject.addProperty(key, (Boolean) value);
            } else if (value instanceof String) {
                jsonObject.addProperty(key, (String) value);
            } else {
                jsonObject.addProperty(key, value.toString());
            }
        } else {
            jsonObject.remove(key);
        }
    }

    /**
     * The first declared constant is not written, because getEnum already returns it for a missing
     * key. A null or first-constant value also leaves any earlier value for the key in place.
     */
    public static void putEnum(String key, Enum value, JsonObject jsonObject) {
        if (value != null) {
            Class clazz = value.getDeclaringClass();
            if (value != clazz.getEnumConstants()[0]) {
                jsonObject.addProperty(key, value.name());
            }
        }
    }

    public static void putNonEmptyString(String key, String value, JsonObject jsonObject) {
        // Nothing is written for an empty value, so any earlier value for the key is kept.
        if (!StringUtils.isEmpty(value)) {
            jsonObject.addProperty(key, value);
        }
    }
}
