/*
 * Builds and shows a Material alert dialog through chained setters that forward to one builder and
 * return this. show adds a default OK button when no button or item list was set. For SHOW_ONCE or
 * SHOW_DISMISS it reads a boolean stored under the dismiss key in the private dialogs preferences,
 * skips the dialog if the flag is set, and sets it otherwise.
 */
package org.lansaza.lib.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import org.lansaza.lib.extensions.ContextExtensionsKt;

/**
 * Dialog/Confirmation box helper
 */
public class DialogHelper {
    public final static String KOMPONENT_FIRST_DIALOG = "komponent_first";
    public final static String WIDGET_RESIZE_DIALOG = "widget_resize";
    public final static String WIDGET_MINMINGUARD_DIALOG = "widget_minminguard";
    public final static String WIDGET_REALBG_DIALOG = "widget_realbg";
    public final static String PRESET_SAVE_REMINDER_DIALOG = "preset_save_reminder";
    public final static String WELCOME_DIALOG = "welcome";

    private final static String DIALOGS_PREFS = "dialogs";

    private final com.google.android.material.dialog.MaterialAlertDialogBuilder builder;
    private final Context context;
    private DismissMode dismissMode = DismissMode.NORMAL;
    private String dismissKey = "";
    /**
     * Set only by setItems and setPositiveButton; a view or message alone leaves it false, so show
     * adds an OK button.
     */
    private boolean hasButtons = false;

    /**
     * show checks only SHOW_ONCE and SHOW_DISMISS; NORMAL and SHOW_ONCE_PER_VALUE show every time.
     */
    public enum DismissMode {
        NORMAL,
        SHOW_ONCE,
        SHOW_ONCE_PER_VALUE,
        SHOW_DISMISS
    }

    private DialogHelper(Context context) {
        this.context = context;
        builder = ContextExtensionsKt.createAlertDialog(context);
    }

    public static DialogHelper create(Context context) {
        return new DialogHelper(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(DIALOGS_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The key names the preference flag that show reads and writes in the show-once modes.
     */
    public DialogHelper setDismissMode(DismissMode mode, String key) {
        dismissMode = mode;
        dismissKey = key;
        return this;
    }

    public DialogHelper setItems(CharSequence[] items, DialogInterface.OnClickListener onClick) {
        hasButtons = true;
        builder.setItems(items, onClick);
        return this;
    }

    public DialogHelper setTitle(int title) {
        builder.setTitle(title);
        return this;
    }

    public DialogHelper setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public DialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogHelper setPositiveButton(int text) {
        hasButtons = true;
        // The button only dismisses the dialog; no other action is attached.
        builder.setPositiveButton(text, (d, w) -> d.dismiss());
        return this;
    }

    public DialogHelper setIcon(int icon) {
        builder.setIcon(icon);
        return this;
    }

    /**
     * Sets the same builder message as setMessage, so whichever is called last wins.
     */
    public DialogHelper setContent(CharSequence content) {
        builder.setMessage(content);
        return this;
    }

    public DialogHelper setView(View view) {
        builder.setView(view);
        return this;
    }

    /**
     * Returns null when a show-once dialog was already shown, so callers must check the result.
     */
    public androidx.appcompat.app.AlertDialog show() {
        if (!hasButtons) {
            builder.setPositiveButton(android.R.string.ok, (d, w) -> d.dismiss());
        }
        if (dismissMode == DismissMode.SHOW_ONCE || dismissMode == DismissMode.SHOW_DISMISS) {
            boolean isDismissed = prefs().getBoolean(dismissKey, false);
            if (isDismissed) {
                return null;
            }
            // The flag is written before the dialog appears, so a second call with the same key
            // returns null even if the first dialog was closed at once; apply writes
            // asynchronously.
            prefs().edit().putBoolean(dismissKey, true).apply();
        }

        return builder.show();
    }
}
