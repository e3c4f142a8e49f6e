/*
 * Stores editor UI preferences such as preview toggles, theme, sample text and the last validation
 * result in the private SharedPreferences file "editor". getInstance creates one shared instance
 * on first use. Setters write through apply, so the value is visible to getters at once while the
 * disk write happens in the background. Enum-valued preferences are stored by name and parsed back
 * with valueOf, and unknown names fall back to a default.
 */
package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.BuildEnv;
import org.lansaza.lib.editor.expression.EditorOptions;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.PreviewRatio;
import org.lansaza.lib.preset.validation.ValidationResult;
import org.lansaza.lib.render.PresetStyle;

public class EditorPrefs {

    private static final String PREFS_NAME = "editor";

    /**
     * Default font preview text, used until setFontSampleText stores another.
     */
    private static final String DEFAULT_TEXT = "Grumpy wizards make toxic brew for the evil Queen and Jack";

    private static final String LAST_VALIDATION_KEY = "last_validation_result";
    private static final String PREVIEW_BG_KEY = "preview_bg";
    private static final String PREVIEW_RATIO_KEY = "preview_ratio";
    private static final String PREVIEW_LOCK_KEY = "preview_toggle_lock";
    private static final String PREVIEW_AUTO_ZOOM_KEY = "preview_toggle_auto_zoom";
    private static final String PREVIEW_HIDE_UNSELECTED_KEY = "preview_toggle_hide_unselected";
    private static final String PREVIEW_ROTATE_KEY = "preview_toggle_rotate";
    private static final String PREVIEW_GYRO_KEY = "preview_toggle_gyro";
    private static final String PREVIEW_CIRCLE_MASK_KEY = "preview_toggle_circle_mask";
    private static final String PREVIEW_AMBIENT_KEY = "preview_toggle_ambient";
    private static final String PREVIEW_VISUALIZER_KEY = "preview_toggle_visualizer";
    private static final String DENSE_LIST_KEY = "dense_preset_list";
    private static final String LAST_CHANGELOG_KEY = "last_changelog_shown";
    private static final String UNREAD_PLUGIN_WARN_KEY = "unread_plugin_warn_shown";
    private static final String DRAWER_SHOWN_KEY = "drawer_shown";
    private static final String THEME_KEY = "theme";
    private static final String FONT_SAMPLE_KEY = "font_sample_text";
    private static final String LAST_LOAD_TAB_KEY = "last_load_preset_tab";
    private static final String FORMULA_OPTIONS_KEY = "formula_editor_options";

    private static final String TAG = KLog.tagFor(EditorPrefs.class);

    private static EditorPrefs instance = null;
    private final SharedPreferences prefs;

    @SuppressLint("CommitPrefEdits")
    protected EditorPrefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance; later calls return it and ignore their context
     * argument.
     */
    public static EditorPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new EditorPrefs(context);
        }
        return instance;
    }

    public void setLastChangelogShown(int version) {
        prefs.edit().putInt(LAST_CHANGELOG_KEY, version).apply();
    }

    public void setLastLoadPresetTab(int position) {
        prefs.edit().putInt(LAST_LOAD_TAB_KEY, position).apply();
    }

    public void setLastValidationResult(@NonNull ValidationResult result) {
        // Stored as JSON and decoded by getLastValidationResult.
        prefs.edit().putString(LAST_VALIDATION_KEY, result.toJson()).apply();
    }

    public void setPreviewAmbient(boolean ambient) {
        prefs.edit().putBoolean(PREVIEW_AMBIENT_KEY, ambient).apply();
    }

    public void setPreviewBg(String str) {
        prefs.edit().putString(PREVIEW_BG_KEY, str).apply();
    }

    public void setPreviewRotate(boolean rotate) {
        prefs.edit().putBoolean(PREVIEW_ROTATE_KEY, rotate).apply();
    }

    public void setPreviewRatio(String str) {
        prefs.edit().putString(PREVIEW_RATIO_KEY, str).apply();
    }

    public void setPreviewAutoZoom(boolean autoZoom) {
        prefs.edit().putBoolean(PREVIEW_AUTO_ZOOM_KEY, autoZoom).apply();
    }

    public void setPreviewCircleMask(boolean circle) {
        prefs.edit().putBoolean(PREVIEW_CIRCLE_MASK_KEY, circle).apply();
    }

    public void setPreviewGyro(boolean gyro) {
        prefs.edit().putBoolean(PREVIEW_GYRO_KEY, gyro).apply();
    }

    public void setPreviewHideUnselected(boolean lock) {
        prefs.edit().putBoolean(PREVIEW_HIDE_UNSELECTED_KEY, lock).apply();
    }

    public void setPreviewLock(boolean lock) {
        prefs.edit().putBoolean(PREVIEW_LOCK_KEY, lock).apply();
    }

    public void setPreviewVisualizer(boolean lock) {
        prefs.edit().putBoolean(PREVIEW_VISUALIZER_KEY, lock).apply();
    }

    public void putString(@NonNull String name, String value) {
        // Writes any key, with no check against the named constants above.
        prefs.edit().putString(name, value).apply();
    }

    public void setUnreadPluginWarnShown(boolean shown) {
        prefs.edit().putBoolean(UNREAD_PLUGIN_WARN_KEY, shown).apply();
    }

    public boolean shouldShowUnreadPluginWarn() {
        // Stays true until setUnreadPluginWarnShown(true) is stored.
        return !prefs.getBoolean(UNREAD_PLUGIN_WARN_KEY, false);
    }

    public boolean hasTransparentBg() {
        // Derived from the environment type, not from stored preferences.
        return AppEnvironment.getEnvType().hasTransparentBg();
    }

    public boolean isDrawerShown() {
        return prefs.getBoolean(DRAWER_SHOWN_KEY, false);
    }

    public String getFontSampleText() {
        return prefs.getString(FONT_SAMPLE_KEY, DEFAULT_TEXT);
    }

    @NonNull
    public EditorOptions getFormulaEditorOptions() {
        int options = 0;
        try {
            // setFormulaEditorOptions stores the options as decimal text. A missing value gives
            // "0" and text that does not parse leaves 0, so "abc" yields options 0.
            options = Integer.parseInt(getString(FORMULA_OPTIONS_KEY, "0"));
        } catch (Exception ignored) {
        }

        return new EditorOptions(options);
    }

    public int getLastChangelogShown() {
        return prefs.getInt(LAST_CHANGELOG_KEY, 0);
    }

    public int getLastLoadPresetTab(int defaultValue) {
        return prefs.getInt(LAST_LOAD_TAB_KEY, defaultValue);
    }

    @Nullable
    public ValidationResult getLastValidationResult() {
        // Returns null when nothing is stored or the JSON cannot be decoded; decode failures are
        // logged.
        String jsonResult = prefs.getString(LAST_VALIDATION_KEY, null);
        if (jsonResult != null) {
            try {
                return ValidationResult.fromJson(jsonResult);
            } catch (Exception e) {
                try {
                    KLog.warnWithException(TAG, "Unable to decode last validation result", e);
                } catch (IllegalArgumentException e2) {
                    KLog.warnWithException(TAG, "Unable to convert pref to ValidationResult", e2);
                }
            }
        }
        return null;
    }

    public PreviewBg getPreviewBg() {
        // An unknown stored name is logged and falls back to the NORMAL style's default
        // background.
        String defBg = prefs.getString(PREVIEW_BG_KEY, null);
        if (defBg != null) {
            try {
                return PreviewBg.valueOf(defBg);
            } catch (IllegalArgumentException e) {
                KLog.warnWithException(TAG, "Unable to convert pref to WidgetBG", e);
            }
        }
        return PresetStyle.NORMAL.getDefaultPreviewBg();
    }

    public PreviewRatio getPreviewRatio() {
        // An unknown stored name is logged and falls back to PreviewRatio.DEFAULT.
        String ratio = prefs.getString(PREVIEW_RATIO_KEY, null);
        if (ratio != null) {
            try {
                return PreviewRatio.valueOf(ratio);
            } catch (IllegalArgumentException e) {
                KLog.warnWithException(TAG, "Unable to convert pref to PreviewRatio", e);
            }
        }
        return PreviewRatio.DEFAULT;
    }

    public String getString(String prefName, String defValue) {
        return prefs.getString(prefName, defValue);
    }

    @StyleRes
    public int getAppThemeRes() {
        if (isDarkTheme()) {
            return R.style.AppTheme_Dark;
        }
        return R.style.AppTheme_Light;
    }

    public boolean isDarkTheme() {
        // Only the exact value "dark" counts as dark; an absent value or "light" gives the light
        // theme.
        return StringUtils.equals(prefs.getString(THEME_KEY, null), "dark");
    }

    public boolean isDenseList() {
        return prefs.getBoolean(DENSE_LIST_KEY, false);
    }

    public boolean isPreviewRotate() {
        return prefs.getBoolean(PREVIEW_ROTATE_KEY, false);
    }

    public boolean isPreviewAmbient() {
        return prefs.getBoolean(PREVIEW_AMBIENT_KEY, false);
    }

    public boolean isPreviewAutoZoom() {
        return prefs.getBoolean(PREVIEW_AUTO_ZOOM_KEY, false);
    }

    public boolean isPreviewCircleMask() {
        // When unset, the default is on in debug builds and off otherwise.
        return prefs.getBoolean(PREVIEW_CIRCLE_MASK_KEY, BuildEnv.isDebugBuild());
    }

    public boolean isPreviewGyro() {
        return prefs.getBoolean(PREVIEW_GYRO_KEY, false);
    }

    public boolean isPreviewHideUnselected() {
        return prefs.getBoolean(PREVIEW_HIDE_UNSELECTED_KEY, false);
    }

    public boolean isPreviewLock() {
        return prefs.getBoolean(PREVIEW_LOCK_KEY, false);
    }

    public boolean isPreviewVisualizer() {
        return prefs.getBoolean(PREVIEW_VISUALIZER_KEY, false);
    }

    public void setDarkTheme(boolean dark) {
        // Saved as "dark" or "light", the values isDarkTheme compares against.
        prefs.edit().putString(THEME_KEY, dark ? "dark": "light").apply();
    }

    public void setDenseList(boolean lock) {
        prefs.edit().putBoolean(DENSE_LIST_KEY, lock).apply();
    }

    public void setDrawerShown(boolean shown) {
        prefs.edit().putBoolean(DRAWER_SHOWN_KEY, shown).apply();
    }

    public void setFontSampleText(String text) {
        prefs.edit().putString(FONT_SAMPLE_KEY, text).apply();
    }

    public void setFormulaEditorOptions(int options) {
        // Saved as decimal text, which is why getFormulaEditorOptions parses it back.
        putString(FORMULA_OPTIONS_KEY, String.valueOf(options));
    }
}
