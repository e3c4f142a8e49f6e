/*
 * Keeps editor preferences in a private SharedPreferences file named editor, shared through one
 * lazily created instance. Getters return a default when a key is absent; enum entries are stored
 * as names and fall back to a default when the name does not parse. Formula editor options are
 * stored as a decimal string and parsed into EditorOptions. Setters write through apply, so the
 * disk write is asynchronous but later reads on the same preferences object see the change.
 */
package org.lansaza.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

import org.lansaza.lib.editor.expression.EditorOptions;
import org.lansaza.lib.options.PreviewBg;
import org.lansaza.lib.options.PreviewRatio;
import org.lansaza.lib.render.PresetStyle;

public class KEditorConfig
{

    private static final String TAG = KLog.makeLogTag(KEditorConfig.class);

    private static KEditorConfig instance = null;

    private final SharedPreferences prefs;

    @SuppressLint("CommitPrefEdits")
    protected KEditorConfig(Context context)
    {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences("editor", Context.MODE_PRIVATE);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static KEditorConfig getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new KEditorConfig(context);
        }
        return instance;
    }

    /**
     * Stored as a string, so getEditorOptions parses it back through getPreference.
     */
    public void setFormulaEditorOptions(int options)
    {
        setPreference("formula_editor_options", String.valueOf(options));
    }

    public void setPreviewAutoZoom(boolean enabled)
    {
        prefs.edit().putBoolean("preview_toggle_auto_zoom", enabled).apply();
    }

    /**
     * An unset value, or a name not in PreviewBg, yields the preview background of
     * PresetStyle.NORMAL; only the bad-name case is logged.
     */
    public PreviewBg getPreviewBg()
    {
        String value = prefs.getString("preview_bg", null);
        if (value != null)
        {
            try
            {
                return PreviewBg.valueOf(value);
            } catch (IllegalArgumentException e)
            {
                KLog.info(TAG, "Unable to convert pref to WidgetBG", e);
            }
        }
        return PresetStyle.NORMAL.getPreviewBg();
    }

    /**
     * Same pattern as getPreviewBg, with PreviewRatio.DEFAULT as the fallback.
     */
    public PreviewRatio getPreviewRatio()
    {
        String value = prefs.getString("preview_ratio", null);
        if (value != null)
        {
            try
            {
                return PreviewRatio.valueOf(value);
            } catch (IllegalArgumentException e)
            {
                KLog.info(TAG, "Unable to convert pref to PreviewRatio", e);
            }
        }
        return PreviewRatio.DEFAULT;
    }

    /**
     * Any parse failure gives 0. Example: a stored 5 builds EditorOptions(5).
     */
    public EditorOptions getEditorOptions()
    {
        int option;
        try
        {
            option = Integer.parseInt(getPreference("formula_editor_options", "0"));
        } catch (Exception e) {
            option = 0;
        }
        return new EditorOptions(option);
    }

    public void setPreviewLock(boolean enabled)
    {
        prefs.edit().putBoolean("preview_toggle_lock", enabled).apply();
    }

    public boolean isDensePresetList()
    {
        return prefs.getBoolean("dense_preset_list", false);
    }

    public boolean isPreviewRotate()
    {
        return prefs.getBoolean("preview_toggle_rotate", false);
    }

    public boolean isPreviewAutoZoom()
    {
        return prefs.getBoolean("preview_toggle_auto_zoom", false);
    }

    public boolean isPreviewGyro()
    {
        return prefs.getBoolean("preview_toggle_gyro", false);
    }

    public boolean isPreviewHideUnselected()
    {
        return prefs.getBoolean("preview_toggle_hide_unselected", false);
    }

    public boolean isPreviewLock()
    {
        return prefs.getBoolean("preview_toggle_lock", false);
    }

    /**
     * Inverted flag: true until setPluginWarnShown(true) has been called.
     */
    public boolean shouldShowPluginWarning()
    {
        return !prefs.getBoolean("unread_plugin_warn_shown", false);
    }

    /**
     * Depends only on the environment type, not on any stored preference.
     */
    public boolean supportsEditorPreview()
    {
        return KEnv.getEnvType().hasEditorPreview();
    }

    public void setPreviewBg(String value)
    {
        prefs.edit().putString("preview_bg", value).apply();
    }

    /**
     * Returns 0 when no changelog version has been recorded.
     */
    public int getLastChangelogShown() {
        return prefs.getInt("last_changelog_shown", 0);
    }

    /**
     * True only for a stored theme equal to dark, ignoring case; unset gives false.
     */
    public boolean isDarkTheme()
    {
        return StringUtils.equalsIgnoreCase(prefs.getString("theme", null), "dark");
    }

    public void setPluginWarnShown(boolean shown)
    {
        prefs.edit().putBoolean("unread_plugin_warn_shown", shown).apply();
    }

    public boolean isIntroShown()
    {
        return prefs.getBoolean("intro_shown", false);
    }

    public void setDensePresetList(boolean dense)
    {
        prefs.edit().putBoolean("dense_preset_list", dense).apply();
    }

    public void setPreviewRotate(boolean rotate)
    {
        prefs.edit().putBoolean("preview_toggle_rotate", rotate).apply();
    }

    public void setLastLoadPresetTab(int tab)
    {
        prefs.edit().putInt("last_load_preset_tab", tab).apply();
    }

    public void setIntroShown(boolean shown)
    {
        prefs.edit().putBoolean("intro_shown", shown).apply();
    }

    /**
     * Returns the stored sample text, or a fixed pangram when none has been set.
     */
    public String getFontSampleText()
    {
        return prefs.getString(
                "font_sample_text",
                "Grumpy wizards make toxic brew for the evil " +
                    "Queen and Jack"
        );
    }

    public void setPreviewRatio(String value)
    {
        prefs.edit().putString("preview_ratio", value).apply();
    }

    public void setFontSampleText(String value)
    {
        prefs.edit().putString("font_sample_text", value).apply();
    }

    /**
     * Generic string setter; setFormulaEditorOptions stores through it, and getPreference reads
     * any key written this way.
     */
    public void setPreference(String name, String value)
    {
        prefs.edit().putString(name, value).apply();
    }

    public void setLastChangelogShown(int version) {
        prefs.edit().putInt("last_changelog_shown", version).apply();
    }

    public void setPreviewGyro(boolean gyro)
    {
        prefs.edit().putBoolean("preview_toggle_gyro", gyro).apply();
    }

    public void setPreviewHideUnselected(boolean hide)
    {
        prefs.edit().putBoolean("preview_toggle_hide_unselected", hide).apply();
    }

    /**
     * The caller supplies the value returned when no tab has been saved.
     */
    public int getLastLoadPresetTab(int defaultValue)
    {
        return prefs.getInt("last_load_preset_tab", defaultValue);
    }

    public String getPreference(String pref, String def)
    {
        return prefs.getString(pref, def);
    }
}
