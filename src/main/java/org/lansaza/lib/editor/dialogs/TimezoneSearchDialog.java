/*
 * Shows a manual location dialog whose custom view holds a search field, a result panel and a
 * spinner listing every timezone id in sorted order, and reports the chosen location as a JSON
 * string. The positive button has two roles. While it carries no tag under the search id, pressing
 * it starts a TimezoneLookupTask. Once showResult stores a location JSON in that tag, pressing it
 * again puts the spinner's timezone into that location, serializes it and hands it to the
 * Callback2 listener. Any edit of the search text clears the tag and hides the result, which
 * forces a new lookup.
 */
package org.lansaza.lib.editor.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.DateTimeZone;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.options.LocationPreference;

public class TimezoneSearchDialog implements MaterialDialog.SingleButtonCallback, TextWatcher {

    private final MaterialDialog dialog;
    private final View view;
    private final Context context;
    private final Callback2 listener;
    /**
     * The same list that backs the spinner adapter, so spinner positions match indices here.
     */
    private final ArrayList<String> timezones;

    private TimezoneSearchDialog(Builder builder) {
        listener = builder.callback;
        context = builder.context;
        view = builder.view;
        timezones = builder.timezones;

        ((EditText) builder.view.findViewById(AppResources.Ids.search)).addTextChangedListener(this);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(builder.context)
                .i1(AppResources.StringIds.intro_location_manual)
                .customView(builder.view, false)
                .E0(android.R.string.cancel)
                .W0(AppResources.StringIds.action_search)
                .N0(this)
                .e(false);
        // The settings_location_automatic string is added to the dialog only when automatic
        // location was requested on the builder.
        if (builder.automaticLocation) {
            dialogBuilder
                    .L0(AppResources.StringIds.settings_location_automatic);
        }

        dialog = dialogBuilder.m();
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        if (DialogAction.POSITIVE.equals(which)) {
            // The tag holds the location JSON stored by showResult, and null means no lookup
            // result is pending.
            String locDescr = (String) dialog.getActionButton(DialogAction.POSITIVE).getTag(AppResources.Ids.search);
            if (locDescr != null) {
                LocationPreference loc = LocationPreference.fromJson(locDescr);
                // Keeps name, latitude and longitude from the lookup but replaces its timezone
                // with the spinner selection.
                String timezone = ((Spinner) view.findViewById(AppResources.Ids.timezone)).getSelectedItem().toString();
                loc = loc.copy(loc.getLocationName(), loc.getLatitudeValue(), loc.getLongitudeValue(), timezone);
                Gson gson = new GsonBuilder().f();
                if (listener != null) {
                    listener.onLocationFound(gson.D(loc));
                }
                dialog.dismiss();
            } else {
                // With no stored result, the press starts a lookup instead of saving.
                new TimezoneLookupTask(context, dialog, timezones).execute();
            }
        } else if (DialogAction.NEUTRAL.equals(which)) {
            if (listener!=null) {
                listener.onNeutral();
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit resets the button to Search, drops the stored result and hides the panel. The
        // button is enabled only from three characters on: "Ro" keeps it disabled, while "Rom"
        // enables it.
        dialog.setActionButton(DialogAction.POSITIVE, AppResources.StringIds.action_search);
        dialog.getActionButton(DialogAction.POSITIVE).setTag(AppResources.Ids.search, null);
        dialog.findViewById(AppResources.Ids.result).setVisibility(View.GONE);
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(s.length() > 2);
    }

    /**
     * onLocationFound receives the serialized location JSON, and onNeutral is called for the
     * neutral action.
     */
    public interface Callback2 {
        void onLocationFound(String location);
        void onNeutral();
    }

    /**
     * onPreExecute locks the search field, shows progress and snapshots the query, and showResult
     * undoes that lock when the task ends or is cancelled.
     */
    private static class TimezoneLookupTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private ViewGroup rootView;
        private MaterialDialog dialog;
        private String query;
        private final ArrayList<String> timezones;

        /**
         * Re-enables the controls and stores locName as the button tag, where null clears it. A
         * non-null, parsable, non-GPS location switches the button to Save, shows its name and
         * coordinates and preselects its timezone. Any other value restores Search, hides the
         * panel and flags the field with "Not found".
         */
        private void showResult(String locName) {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            dialog.getActionButton(DialogAction.POSITIVE).setTag(AppResources.Ids.search, locName);
            rootView.findViewById(AppResources.Ids.search).setEnabled(true);
            rootView.findViewById(AppResources.Ids.progress).setVisibility(View.GONE);
            LocationPreference loc = LocationPreference.fromJson(locName);
            if (locName != null && loc != null && !loc.isGps()) {
                dialog.setActionButton(DialogAction.POSITIVE, AppResources.StringIds.action_save);
                rootView.findViewById(AppResources.Ids.result).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(AppResources.Ids.result_text))
                        .setText(String.format("%s\nLat: %s\nLon: %s",
                                loc.getLocationName(),
                                loc.getLatitudeValue(),
                                loc.getLongitudeValue()));
                if (loc.getTimezoneIdValue()!=null) {
                    // binarySearch needs the sorted list, which is sorted in the Builder and again
                    // in doInBackground. For an id at index 12, the spinner selects 12, and a
                    // negative result leaves the spinner unchanged.
                    int idx = Collections.binarySearch(timezones, loc.getTimezoneIdValue());
                    if (idx >= 0) {
                        ((Spinner) rootView.findViewById(AppResources.Ids.timezone)).setSelection(idx);
                    }
                }
            } else {
                dialog.setActionButton(DialogAction.POSITIVE, AppResources.StringIds.action_search);
                rootView.findViewById(AppResources.Ids.result).setVisibility(View.GONE);
                ((EditText) rootView.findViewById(AppResources.Ids.search)).setError("Not found");
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sorts the shared timezone list in place and returns null as the result handed to
            // onPostExecute.
            Collections.sort(timezones);
            return null;
        }

        @Override
        protected void onPostExecute(String locName) {
            showResult(locName);
        }

        @Override
        protected void onCancelled() {
            // Cancellation also goes through showResult, so the controls are re-enabled and the
            // not-found branch is shown.
            showResult(null);
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
            dialog.getActionButton(DialogAction.POSITIVE).setTag(AppResources.Ids.search, null);
            rootView.findViewById(AppResources.Ids.search).setEnabled(false);
            rootView.findViewById(AppResources.Ids.progress).setVisibility(View.VISIBLE);
            // The query is captured before the field is disabled, on the main thread.
            query = ((EditText) rootView.findViewById(AppResources.Ids.search)).getEditableText().toString();
        }

        private TimezoneLookupTask(Context context, MaterialDialog dialog, ArrayList<String> timezones) {
            this.dialog = dialog;
            // Views are looked up through the value of dialog.l(), cast to ViewGroup.
            this.rootView = (ViewGroup) dialog.l();
            this.context = context;
            this.timezones = timezones;
        }
    }

    public static class Builder {
        private final Context context;
        private final ArrayList<String> timezones;
        private boolean automaticLocation = false;
        private Callback2 callback = null;
        private final View view;

        @SuppressLint("InflateParams")
        public Builder(@NonNull Context context) {
            this.context = context;
            // Inflated without a parent because the dialog attaches it later, hence the lint
            // suppression.
            this.view = LayoutInflater.from(context).inflate(AppResources.layout.kw_dialog_select_location, null);
            // Copies the ids into a new list and sorts it, so the spinner shows them in order and
            // binarySearch in showResult works.
            this.timezones = new ArrayList<>(DateTimeZone.l());
            Collections.sort(this.timezones);

            ((Spinner)view.findViewById(AppResources.Ids.timezone))
                    .setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, timezones));
        }

        public TimezoneSearchDialog create() {
            return new TimezoneSearchDialog(this);
        }

        public Builder setCallback (Callback2 callback) {
            this.callback = callback;
            return this;
        }

        public Builder setAutomaticLocation (boolean automatic) {
            this.automaticLocation = automatic;
            return this;
        }


        /**
         * Can be called before create, because the view already exists from the constructor.
         */
        public Builder setResultTimezoneVisible (boolean visible) {
            view.findViewById(AppResources.Ids.result_tz).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }
    }
}
