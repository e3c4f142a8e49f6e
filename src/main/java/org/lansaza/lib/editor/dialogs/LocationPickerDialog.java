/*
 * Shows a manual-location dialog in which the user types a place, runs a background lookup and
 * returns the found location as JSON with a chosen time zone. The Builder inflates the layout and
 * fills the time zone spinner from a sorted list, and the private constructor wires the search
 * field and the button callback. The first positive press starts a LocationFinderTask, whose
 * result is stored as a tag on that button. A later positive press with the tag present reports
 * the location to the listener. Any edit of the search text clears the tag, so each new query has
 * to be searched again before it can be saved.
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

import b.a.a.c_2;
import b.a.a.l;

import java.util.ArrayList;
import java.util.Collections;

import k.c.a.g_2;

import org.lansaza.lib.R;
import org.lansaza.lib.location.LocationOption;

/**
 *
 * The "Location Picker" Dialog (used when you select manual locations)
 *
 */
public class LocationPickerDialog implements l.j_2, TextWatcher {
    private final l dialog;
    private final Context context;
    private final OnLocationSelection listener;
    /**
     * The same list object backs the spinner adapter built in Builder, so an index found in it by
     * binarySearch is also a spinner position.
     */
    private final ArrayList<String> timezones;
    private final View view;

    /**
     * Takes every view and setting from the Builder, so the inflated layout and its spinner
     * adapter are shared rather than rebuilt here.
     */
    private LocationPickerDialog(final Builder builder) {
        this.listener = builder.listener;
        this.context = builder.context;
        this.view = builder.view;
        this.timezones = builder.timezones;

        // Registering this as the TextWatcher makes every edit reset the search state through
        // afterTextChanged.
        EditText searchView = builder.view.findViewById(R.id.search);
        searchView.addTextChangedListener(this);

        l.a_2 dialogBuilder = new l.a_2(builder.context);
        dialogBuilder.f(R.string.intro_location_manual);
        dialogBuilder.a(builder.view, false);
        dialogBuilder.c(android.R.string.cancel);
        dialogBuilder.e(R.string.action_search);
        dialogBuilder.a(this);
        dialogBuilder.a(false);

        // The automatic-location label is given to the dialog builder only when the Builder's
        // automatic flag was set; a NEUTRAL press, handled in a(), then calls onCleared.
        if (builder.automatic) {
            dialogBuilder.d(R.string.settings_location_automatic);
        }

        this.dialog = dialogBuilder.b();
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        dialog.show();
    }

    @Override
    public void a(l dialog, c_2 which) {
        // The positive button plays two roles, told apart by its R.id.search tag: with no tag it
        // starts a lookup, and with a tag it saves the stored result.
        if (c_2.POSITIVE.equals(which)) {
            // The positive button carries the found location once a search succeeded
            String searchData = (String) dialog.a(c_2.POSITIVE).getTag(R.id.search);
            if (searchData != null) {
                LocationOption option = LocationOption.fromPreference(searchData);
                // The time zone comes from the spinner, not from the lookup, so a zone the user
                // picks by hand overrides the one the search preselected.
                option.setTimeZoneId(((Spinner) this.view.findViewById(R.id.timezone)).getSelectedItem().toString());
                if (listener != null) {
                    listener.onLocationSelected(option.toJson());
                }
                dialog.dismiss();
            } else {
                // The same timezones list is handed to the task so that showResult can map the
                // found zone to a spinner position.
                new LocationFinderTask(context, dialog, this.timezones).execute();
            }
        } else if (c_2.NEUTRAL.equals(which)) {
            if (listener != null) {
                listener.onCleared();
            }
            dialog.dismiss();
        } else {
            // Every other button only dismisses, without notifying the listener.
            dialog.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Resets the button to its search state after each edit and enables it only for queries longer
     * than two characters; for example "Ro" leaves it disabled and "Rom" enables it.
     */
    @Override
    public void afterTextChanged(Editable s) {
        this.dialog.a(c_2.POSITIVE, R.string.action_search);
        this.dialog.a(c_2.POSITIVE).setTag(R.id.search, null);
        this.dialog.findViewById(R.id.result).setVisibility(View.GONE);
        this.dialog.a(c_2.POSITIVE).setEnabled(s.length() > 2);
    }

    /**
     * Runs one location lookup off the UI thread. onPreExecute locks the inputs and captures the
     * query, doInBackground resolves it to JSON, and showResult (from onPostExecute or
     * onCancelled) unlocks the inputs and shows either the match or an error.
     */
    private static class LocationFinderTask extends AsyncTask<Void, Void, String> {

        private ViewGroup container;
        private Context context;
        private l dialog;
        private String searchText;
        private final ArrayList<String> timezones;

        private LocationFinderTask(Context context, l dialog, ArrayList<String> timezones) {
            this.dialog = dialog;
            this.container = (ViewGroup) dialog.d();
            this.context = context;
            this.timezones = timezones;
        }


        @Override
        protected String doInBackground(Void... params) {

            // Sorting keeps the list in the order that Collections.binarySearch in showResult
            // relies on.
            Collections.sort(timezones);

            LocationOption option = LocationOption.fromQuery(context, searchText);
            // A failed lookup and a GPS option both become null, which showResult treats as not
            // found.
            if (option != null && !option.isGps()) {
                return option.toJson();
            } else {
                return null;
            }
        }

        /**
         * Re-enables the controls in both outcomes and stores rawData, possibly null, as the
         * button tag, so a null result leaves the button in search mode.
         */
        private void showResult(String rawData) {
            dialog.a(c_2.POSITIVE).setEnabled(true);
            dialog.a(c_2.POSITIVE).setTag(R.id.search, rawData);
            container.findViewById(R.id.search).setEnabled(true);
            container.findViewById(R.id.progress).setVisibility(View.GONE);

            LocationOption option = LocationOption.fromPreference(rawData);
            // A null or unparsable result, or a GPS option, keeps the Search label, hides the
            // result panel and puts an error on the search field.
            if (rawData == null || option == null || option.isGps()) {
                dialog.a(c_2.POSITIVE, R.string.action_search);
                container.findViewById(R.id.result).setVisibility(View.GONE);
                ((EditText) container.findViewById(R.id.search)).setError("Not found");
            } else {
                // The Save label signals that the next positive press will take the tagged branch
                // in a() and deliver this location.
                dialog.a(c_2.POSITIVE, R.string.action_save);
                container.findViewById(R.id.result).setVisibility(View.VISIBLE);
                ((TextView) container.findViewById(R.id.result_text)).setText(
                        String.format("%s\nLat: %s\nLon: %s",
                                option.getName(), option.getLatitude(), option.getLongitude()));

                if (option.getTimeZoneId() != null) {
                    // binarySearch returns a negative value when the zone is not in the list, and
                    // the spinner then keeps its current selection.
                    final int pos = Collections.binarySearch(this.timezones, option.getTimeZoneId());
                    if (pos >= 0) {
                        ((Spinner) container.findViewById(R.id.timezone)).setSelection(pos);
                    }
                }

            }
        }

        @Override
        protected void onPostExecute(String rawData) {
            showResult(rawData);
        }

        @Override
        protected void onPreExecute() {
            // Clearing the tag here keeps a stale result from being saved while the lookup runs.
            dialog.a(c_2.POSITIVE).setEnabled(false);
            dialog.a(c_2.POSITIVE).setTag(R.id.search, null);
            container.findViewById(R.id.search).setEnabled(false);
            container.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            // The query is read here on the UI thread, because doInBackground must not touch
            // views.
            searchText = ((EditText) container.findViewById(R.id.search)).getEditableText().toString();
        }

        @Override
        protected void onCancelled() {
            // A cancelled lookup still unlocks the inputs, and showResult(null) leaves the
            // not-found state.
            showResult(null);
            super.onCancelled();
        }
    }

    /**
     * Allows building of a {@link LocationPickerDialog}.
     */
    @SuppressWarnings("unused")
    public static class Builder {
        private final Context context;
        private final View view;
        private final ArrayList<String> timezones;
        private OnLocationSelection listener = null;
        private boolean automatic;

        /**
         * Inflates the dialog layout with no parent, hence the lint suppression, and fills the
         * time zone spinner before any setter can change the view.
         */
        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.automatic = false;
            this.context = context;
            this.view = LayoutInflater.from(context).inflate(R.layout.kw_dialog_select_location, null);

            timezones = new ArrayList<>(g_2.b());

            // Sorting once here means spinner positions follow sorted order, which the
            // binarySearch in showResult needs.
            Collections.sort(timezones);

            Spinner tzList = this.view.findViewById(R.id.timezone);
            tzList.setAdapter(new ArrayAdapter<>(
                    this.context, android.R.layout.simple_spinner_item, this.timezones));
        }

        public Builder setAutomatic(boolean automatic) {
            this.automatic = automatic;
            return this;
        }

        /**
         * Only toggles the R.id.result_tz view; the spinner value is still read on save whether
         * this is shown or not.
         */
        public Builder setTimezoneVisible(boolean visible) {
            this.view.findViewById(R.id.result_tz).setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        public Builder setListener(OnLocationSelection listener) {
            this.listener = listener;
            return this;
        }

        public LocationPickerDialog build() {
            return new LocationPickerDialog(this);
        }

    }

    /**
     * Receives the outcome of the dialog: onLocationSelected gets the JSON of the saved option,
     * and onCleared fires on the NEUTRAL button.
     */
    public interface OnLocationSelection {

        /**
         * Called when the user chooses the automatic location instead.
         */
        void onCleared();

        /**
         * Called when user chose a location.
         *
         * @param rawData the selected location data
         */
        void onLocationSelected(String rawData);


    }

}
