/*
 * Setting row that stores the chosen calendars as a JSON array string of calendar names.
 * performAction runs FillerTask, which lists calendars in the background and then shows a
 * multi-choice dialog with the stored entries preselected. OK saves the new selection and expires
 * the calendar broker's cache. The neutral button clears the value, which formatValue then shows
 * as all calendars.
 */
package org.lansaza.lib.settings.preference;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import b.a.a.c_2;
import b.a.a.l;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lansaza.lib.KEnv;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.CalendarBroker;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.dialogs.ProgressAsyncTask;
import org.lansaza.lib.permission.Permission;
import org.lansaza.lib.utils.GSONHelper;

public class CalendarSettingItem extends SettingItem {

    private static final String TAG = KLog.makeLogTag(CalendarSettingItem.class);

    /**
     * The query reads only column 1, the display name; _ID is fetched but not read.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
    };

    public CalendarSettingItem(String name) {
        super(name);
    }

    /**
     * Returns an empty array for null, empty or unparseable input, so callers never get null; for
     * example, ["Work","Home"] gives two elements.
     */
    private static JsonArray parseCalendarIds(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return KEnv.getGson().a(value, JsonArray.class);
            } catch (Exception ignored) {
            }
        }
        return new JsonArray();
    }

    @Override
    protected String formatValue(Context context, String value) {
        // Joins the stored names, for example into "Work, Home"; an empty array shows the
        // all-calendars string instead.
        String display = GSONHelper.joinArray(parseCalendarIds(value), ", ");
        return TextUtils.isEmpty(display) ? context.getString(R.string.dialog_calendar_all) : display;
    }

    @Override
    public boolean performAction(Context context) {

        new FillerTask(context, R.string.editor_dialog_loading).execute();
        return true;
    }

    private class FillerTask extends ProgressAsyncTask<Void, Void, Void> implements l.f_2, l.j_2 {

        /**
         * The two lists are filled together, so an index into one matches the other and the
         * dialog's positions.
         */
        private final List<String> displayNames = new ArrayList<>();
        private final List<String> calendarKeys = new ArrayList<>();
        private final l.a_2 dialog2;

        public FillerTask(Context context, int title) {
            super(context, title);


            // The dialog is built in the constructor but shown only in onPostExecute, once the
            // items are known.
            dialog2 = new l.a_2(context)
                    .e(getTitle().a(getContext()))
                    .c(android.R.string.cancel)
                    .e(android.R.string.ok)
                    .d(R.string.dialog_calendar_all)
                    .a(this);
        }

        @Override
        protected Void doInBackground(Void... args) {
            // LinkedHashMap keeps cursor order and collapses duplicates, so two calendars both
            // named "Home" give one entry.
            Map<String, String> foundMap = new LinkedHashMap<>();

            ContentResolver cr = getContext().getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;

            // Without calendar permission nothing is queried, and the dialog lists no items.
            if (Permission.calendarPermission.hasAllPermissions(getContext())) {
                Cursor cur = cr.query(uri, PROJECTION, null, null, null);
                if (cur != null) {
                    while (cur.moveToNext()) {
                        // Key and label are both the display name, so selections are matched by
                        // name rather than by _ID.
                        String calendar = cur.getString(1);
                        foundMap.put(calendar, calendar);
                    }
                    cur.close();
                }
            }
            for (String key : foundMap.keySet()) {
                calendarKeys.add(key);
                displayNames.add(foundMap.get(key));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            JsonArray ids = parseCalendarIds(getValue(getContext()));
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < ids.size(); i++) {
                // Stored names that are no longer listed are skipped: stored ["Home","Old"] with
                // keys [Work, Home] preselects only position 1.
                int pos = calendarKeys.indexOf(ids.get(i).r());
                if (pos >= 0) {
                    positions.add(pos);
                }
            }
            dialog2.a(displayNames)
                    .a(positions.toArray(new Integer[positions.size()]), this)
                    .d();
        }

        @Override
        public void a(l dialog, c_2 which) {
            if (which == c_2.NEUTRAL) {
                // "" parses to an empty array, which formatValue shows as all calendars.
                setValue(getContext(), "");
            } else if (which == c_2.POSITIVE) {
                JsonArray keysArray = new JsonArray();
                if (dialog.g() != null) {
                    // Each Integer from dialog.g() indexes calendarKeys; when g() is null, "[]" is
                    // saved.
                    for (Integer index : dialog.g()) {
                        keysArray.add(calendarKeys.get(index));
                    }
                }
                // Saves the selection as JSON and, only on OK rather than on the neutral clear,
                // expires the calendar broker's cache with false.
                setValue(getContext(), KEnv.getGson().a(keysArray));
                ((CalendarBroker) KBrokerManager.getInstance(getContext())
                        .getBroker(BrokerType.CALENDAR)).expireCache(false);
            }
        }

        @Override
        public boolean a(l dialog, Integer[] selected, CharSequence[] text) {
            return true;
        }
    }

}
