/*
 * Holds one global variable and converts it to and from its stored json. fromJson rejects a
 * missing or unknown type and fills every other field with a default. toJson writes the common
 * fields plus the options of the current type only. getValue resolves the value at use time: it
 * evaluates the formula through an ExpressionTemplate when FLAG_FORMULA is set and a KContext is
 * at hand, then turns numbers and switches into numbers. List entries are reparsed from one
 * comma-separated text on each read. Builder edits a copy made by a json round trip.
 */
package org.lansaza.lib.render;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import org.lansaza.lib.KContext;
import org.lansaza.lib.options.GlobalSwitchMode;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.parser.ExpressionContext;
import org.lansaza.lib.parser.ExpressionTemplate;
import org.lansaza.lib.utils.JsonUtils;

/**
 * A global variable of a globals layer: key, type, title and value, plus the type options (number
 * range, list entries, switch auto on/off). Stored in the layer's globals list as a json object.
 */
public class GlobalVar {

    /**
     * Value is a formula
     */
    public static final int FLAG_FORMULA = 10;

    /**
     * Json property names for the stored form. KEY_KEY is written by toJson, but fromJson takes
     * the key from its caller.
     */
    private static final String KEY_KEY = "key";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VALUE = "value";
    private static final String KEY_FORMULA = "formula";
    private static final String KEY_FLAGS = "flags";
    private static final String KEY_EXPIRY = "expiry";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_ENTRIES = "entries";
    private static final String KEY_AUTO_ON_MODE = "auto_on_mode";
    private static final String KEY_AUTO_ON_TIMER = "auto_on_timer";
    private static final String KEY_AUTO_ON_FORMULA = "auto_on_formula";
    private static final String KEY_AUTO_OFF_MODE = "auto_off_mode";
    private static final String KEY_AUTO_OFF_TIMER = "auto_off_timer";
    private static final String KEY_AUTO_OFF_FORMULA = "auto_off_formula";

    /**
     * The key, title and type change only through the constructor or Builder.
     */
    private String key;
    private String title;
    private String description = "";
    private GlobalType type;
    private String value = "";
    private String formula = "";
    private int flags = 0;
    private long expiry = 0;
    private int min = 0;
    /**
     * Matches the default that fromJson uses when "max" is absent.
     */
    private int max = 100;
    private String entriesText = "";
    private GlobalSwitchMode autoOnMode = GlobalSwitchMode.MANUAL;
    private int autoOnTimer = 0;
    private String autoOnFormula = "";
    private GlobalSwitchMode autoOffMode = GlobalSwitchMode.MANUAL;
    private int autoOffTimer = 0;
    private String autoOffFormula = "";
    /**
     * A fallback context, used by getValue when the caller passes none and by getValueText for
     * labels.
     */
    @Nullable
    private KContext kContext;

    public GlobalVar(@NonNull String key, @NonNull String title, @NonNull GlobalType type) {
        this.key = key;
        this.title = title;
        this.type = type;
    }

    /**
     * Reads a global from its stored json, null if the type is missing or unknown. A missing
     * switch mode reads as MANUAL (the first constant).
     */
    @Nullable
    public static GlobalVar fromJson(@NonNull String key, @NonNull JsonObject json) {
        // A json object without a type gives null, so callers can skip the entry.
        if (!json.has(KEY_TYPE)) {
            return null;
        }
        GlobalType type;
        try {
            // valueOf matches exact constant names, as toJson writes them with type.name(). An
            // unknown name gives null here rather than an exception.
            type = GlobalType.valueOf(JsonUtils.getString(json, KEY_TYPE));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // A missing title falls back to the key.
        GlobalVar var = new GlobalVar(key, JsonUtils.getStringOrDefault(json, KEY_TITLE, key), type);
        var.description = JsonUtils.getStringOrDefault(json, KEY_DESCRIPTION, "");
        var.value = JsonUtils.getStringOrDefault(json, KEY_VALUE, "");
        var.formula = JsonUtils.getStringOrDefault(json, KEY_FORMULA, "");
        var.flags = JsonUtils.getInt(json, KEY_FLAGS, 0);
        // The expiry is read as a double and cast, so any fractional part is dropped.
        var.expiry = (long) JsonUtils.getDouble(json, KEY_EXPIRY, 0);
        var.min = JsonUtils.getInt(json, KEY_MIN, 0);
        var.max = JsonUtils.getInt(json, KEY_MAX, 100);
        var.entriesText = JsonUtils.getStringOrDefault(json, KEY_ENTRIES, "");
        var.autoOnMode = JsonUtils.getEnum(GlobalSwitchMode.class, json, KEY_AUTO_ON_MODE);
        var.autoOnTimer = JsonUtils.getInt(json, KEY_AUTO_ON_TIMER, 0);
        var.autoOnFormula = JsonUtils.getStringOrDefault(json, KEY_AUTO_ON_FORMULA, "");
        var.autoOffMode = JsonUtils.getEnum(GlobalSwitchMode.class, json, KEY_AUTO_OFF_MODE);
        var.autoOffTimer = JsonUtils.getInt(json, KEY_AUTO_OFF_TIMER, 0);
        var.autoOffFormula = JsonUtils.getStringOrDefault(json, KEY_AUTO_OFF_FORMULA, "");
        return var;
    }

    /**
     * The "up" row shown inside a globals folder
     */
    @NonNull
    public static GlobalVar createUpFolder(@NonNull String folder) {
        // The folder name becomes the key and ".." the title, so the row reads as a step up.
        return new GlobalVar(folder, "..", GlobalType.FOLDER);
    }

    @NonNull
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(KEY_KEY, key);
        json.addProperty(KEY_TITLE, title);
        json.addProperty(KEY_DESCRIPTION, description);
        json.addProperty(KEY_TYPE, type.name());
        json.addProperty(KEY_VALUE, value);
        json.addProperty(KEY_FORMULA, formula);
        json.addProperty(KEY_FLAGS, flags);
        json.addProperty(KEY_EXPIRY, expiry);
        // Options of other types are not written, so reading the json back gives them their
        // defaults.
        if (type == GlobalType.NUMBER) {
            json.addProperty(KEY_MIN, min);
            json.addProperty(KEY_MAX, max);
        } else if (type == GlobalType.LIST) {
            json.addProperty(KEY_ENTRIES, entriesText);
        } else if (type == GlobalType.SWITCH) {
            json.addProperty(KEY_AUTO_ON_MODE, autoOnMode.name());
            json.addProperty(KEY_AUTO_ON_TIMER, autoOnTimer);
            json.addProperty(KEY_AUTO_ON_FORMULA, autoOnFormula);
            json.addProperty(KEY_AUTO_OFF_MODE, autoOffMode.name());
            json.addProperty(KEY_AUTO_OFF_TIMER, autoOffTimer);
            json.addProperty(KEY_AUTO_OFF_FORMULA, autoOffFormula);
        }
        return json;
    }

    @NonNull
    public String getKey() {
        return key;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @NonNull
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Null is stored as empty so getDescription stays non-null.
        this.description = description != null ? description : "";
    }

    @NonNull
    public GlobalType getType() {
        return type;
    }

    /**
     * A global with an empty key is not shown nor resolved
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats a null key as empty too.
        return !TextUtils.isEmpty(key);
    }

    public boolean hasFlag(int flag) {
        // Every bit of flag must be set. FLAG_FORMULA is 10 (binary 1010), so flags of 8 alone do
        // not count.
        return (flags & flag) == flag;
    }

    public void setFlag(int flag, boolean active) {
        // Clearing removes all bits of flag. For example, flags 11 with FLAG_FORMULA turned off
        // gives 1.
        flags = active ? (flags | flag) : (flags & ~flag);
    }

    /**
     * How long the value is kept when the preset globals are persisted, 0 for no expiry
     */
    public long getExpiry() {
        return expiry;
    }

    @NonNull
    public String getFormula() {
        return formula;
    }

    public void setFormula(@Nullable String formula) {
        this.formula = formula != null ? formula : "";
    }

    public void setValue(@Nullable Object value) {
        // A json primitive is unwrapped with getAsString. Using toString instead would keep the
        // quotes, storing "\"5\"" rather than "5".
        if (value instanceof JsonElement && ((JsonElement) value).isJsonPrimitive()) {
            this.value = ((JsonElement) value).getAsString();
        } else {
            this.value = value != null ? value.toString() : "";
        }
    }

    /**
     * The raw stored value, formulas not evaluated
     */
    @NonNull
    public String getRawValue() {
        return value;
    }

    public void setKContext(@Nullable KContext kContext) {
        this.kContext = kContext;
    }

    @Nullable
    public Object getValue(@Nullable KContext context) {
        return getValue(context, null);
    }

    /**
     * The current value: the formula result when the value is a formula, a number for numbers
     * and switches, the text otherwise.
     */
    @Nullable
    public Object getValue(@Nullable KContext context, @Nullable ExpressionContext expressionContext) {
        // An explicit context takes precedence over the stored kContext.
        KContext ctx = context != null ? context : kContext;
        String text = value;
        // With no context at all, a formula global falls back to its raw value text.
        if (hasFlag(FLAG_FORMULA) && ctx != null) {
            // The formula field is evaluated, not the stored value.
            ExpressionTemplate template = new ExpressionTemplate(ctx).setText(formula);
            text = expressionContext != null ? template.evaluate(expressionContext) : template.evaluate();
        }
        if (type == GlobalType.NUMBER || type == GlobalType.SWITCH) {
            try {
                // The text is trimmed and parsed as a float, and whole numbers come back as
                // Integer. So "3.0" gives 3, and "2.5" gives 2.5f.
                float number = Float.parseFloat(text.trim());
                return number == (int) number ? (Object) (int) number : (Object) number;
            } catch (NumberFormatException e) {
                // Non-numeric text gives 1 only for a switch reading "true" in any case. Anything
                // else, including non-numeric number text, gives 0.
                return type == GlobalType.SWITCH && "true".equalsIgnoreCase(text.trim()) ? 1 : 0;
            }
        }
        return text;
    }

    /**
     * A switch (or any value) is true when it reads as a non zero number or as "true"
     */
    public boolean isTrue(@Nullable KContext context) {
        // Uses the stored kContext when context is null. A text global is true only when its text
        // is "true".
        Object val = getValue(context);
        if (val instanceof Number) {
            return ((Number) val).floatValue() != 0;
        }
        return val != null && "true".equalsIgnoreCase(val.toString().trim());
    }

    /**
     * Key tracked by formulas reading this global, so they update on its changes
     */
    @NonNull
    public String getHistoryKey(@Nullable ExpressionContext context) {
        // For example, the key "Speed" gives "gv_speed".
        return "gv_" + key.toLowerCase();
    }

    public int getMinValue() {
        return min;
    }

    public void setMinValue(int min) {
        this.min = min;
    }

    public int getMaxValue() {
        return max;
    }

    public void setMaxValue(int max) {
        this.max = max;
    }

    @NonNull
    public String getEntriesText() {
        return entriesText;
    }

    public void setEntriesText(@Nullable String entriesText) {
        this.entriesText = entriesText != null ? entriesText : "";
    }

    /**
     * List entries in their order: entries are comma separated, each "value" or "value:label"
     */
    @NonNull
    public Map<String, String> getValues() {
        Map<String, String> values = new LinkedHashMap<>();
        // "a:Apple, b ,:x" yields a→Apple, b→b and :x→:x, since a colon at index 0 is not treated
        // as a separator. A repeated value keeps its first position but takes the last label.
        for (String entry : entriesText.split(",")) {
            String item = entry.trim();
            if (item.isEmpty()) {
                continue;
            }
            int sep = item.indexOf(':');
            if (sep > 0) {
                values.put(item.substring(0, sep).trim(), item.substring(sep + 1).trim());
            } else {
                values.put(item, item);
            }
        }
        return values;
    }

    @NonNull
    public Map<String, String> getAttributes() {
        // The same map as getValues.
        return getValues();
    }

    /**
     * The label shown for a list value, formulas in it evaluated
     */
    @NonNull
    public String getValueText(@NonNull String entryKey, @Nullable ExpressionContext context) {
        // A value missing from the entries is shown as itself.
        String label = getValues().get(entryKey);
        if (label == null) {
            label = entryKey;
        }
        // Only labels containing "$" are evaluated, and only when the stored kContext is set.
        if (kContext != null && label.contains("$")) {
            ExpressionTemplate template = new ExpressionTemplate(kContext).setText(label);
            return context != null ? template.evaluate(context) : template.evaluate();
        }
        return label;
    }

    public GlobalSwitchMode getAutoOnMode() {
        return autoOnMode;
    }

    public void setAutoOnMode(GlobalSwitchMode autoOnMode) {
        this.autoOnMode = autoOnMode;
    }

    public int getAutoOnTimer() {
        return autoOnTimer;
    }

    public void setAutoOnTimer(int autoOnTimer) {
        this.autoOnTimer = autoOnTimer;
    }

    public String getAutoOnFormula() {
        return autoOnFormula;
    }

    public void setAutoOnFormula(String autoOnFormula) {
        this.autoOnFormula = autoOnFormula;
    }

    public GlobalSwitchMode getAutoOffMode() {
        return autoOffMode;
    }

    public void setAutoOffMode(GlobalSwitchMode autoOffMode) {
        this.autoOffMode = autoOffMode;
    }

    public int getAutoOffTimer() {
        return autoOffTimer;
    }

    public void setAutoOffTimer(int autoOffTimer) {
        this.autoOffTimer = autoOffTimer;
    }

    public String getAutoOffFormula() {
        return autoOffFormula;
    }

    public void setAutoOffFormula(String autoOffFormula) {
        this.autoOffFormula = autoOffFormula;
    }

    /**
     * Builds a changed copy of a global
     */
    public static class Builder {
        private final GlobalVar var;

        public Builder(@NonNull String key) {
            // A new global is TEXT by default, titled with its key.
            var = new GlobalVar(key, key, GlobalType.TEXT);
        }

        public Builder(@NonNull GlobalVar source) {
            // The json round trip copies only what toJson writes, so options of types other than
            // the source's reset to defaults. fromJson cannot return null here, because toJson
            // always writes a valid type name.
            var = fromJson(source.key, source.toJson());
            // kContext is not part of the json, so it is carried over separately.
            var.setKContext(source.kContext);
        }

        public Builder setKey(@NonNull String key) {
            var.key = key;
            return this;
        }

        public Builder setTitle(@NonNull String title) {
            var.title = title;
            return this;
        }

        public Builder setType(@NonNull GlobalType type) {
            // Changing the type keeps the copied fields. Options the source's type did not store
            // hold their defaults.
            var.type = type;
            return this;
        }

        public Builder setValue(@Nullable Object value) {
            var.setValue(value);
            return this;
        }

        @NonNull
        public GlobalVar build() {
            // Returns the same instance on each call, so later setter calls on this Builder still
            // change it.
            return var;
        }
    }
}
