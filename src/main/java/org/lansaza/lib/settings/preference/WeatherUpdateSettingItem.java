/*
 * Shows when the weather was last updated and by which provider, and lets the user force a check
 * with a live report. performAction opens a dialog with a custom view and starts UpdateTask.
 * UpdateTask walks four location slots of the location broker and appends one HTML fragment per
 * step to the dialog's text view. Only when no slot reports an error does the task store its start
 * timestamp as this setting's value. Dismissing the dialog cancels the task.
 */
package org.lansaza.lib.settings.preference;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import b.a.a.c_2;
import b.a.a.l;

import java.util.Locale;

import k.c.a.a.b_2;
import k.c.a.e.a_2;
import k.c.a.g_2;

import org.lansaza.lib.KConfig;
import org.lansaza.lib.KLog;
import org.lansaza.lib.R;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.KBrokerManager;
import org.lansaza.lib.brokers.LocationBroker;
import org.lansaza.lib.location.AddressData;
import org.lansaza.lib.location.LocationData;
import org.lansaza.lib.utils.DialogHelper;
import org.lansaza.lib.weather.WeatherData;
import org.ocpsoft.prettytime.PrettyTime;

public class WeatherUpdateSettingItem extends SettingItem {
    private static final String TAG = KLog.makeLogTag(WeatherUpdateSettingItem.class);

    public WeatherUpdateSettingItem(String key) {
        super(key);
    }

    @Override
    protected String formatValue(Context ctx, String value) {
        // Without a location broker the summary is "?". With one, the cache is invalidated first
        // and only location 0's weather is used.
        LocationBroker lb = (LocationBroker) KBrokerManager.getInstance(ctx).getBroker(BrokerType.LOCATION);
        if (lb != null) {
            lb.invalidateCache();
            WeatherData wd = lb.getLocation(0).getWeather();

            b_2 updated_at = wd.getUpdateTime(g_2.c());
            // The result has the form "<relative time> (<provider>)", built from location 0's
            // weather update time and its provider name.
            return String.format("%s (%s)", new PrettyTime().b(updated_at.c()), wd.getProvider());
        }
        return "?";
    }

    @Override
    public boolean performAction(final Context ctx) {
        View v = View.inflate(ctx, R.layout.kw_dialog_weather_update, null);
        l dialog = DialogHelper.create(ctx)
                .setTitle(getTitle().getString(ctx))
                .setCustomView(v)
                .setNegativeButton(android.R.string.cancel)
                .show();

        // The task keeps the context, this item and the dialog. It needs the item to write the
        // timestamp back through setValue.
        new UpdateTask(ctx, this, dialog).execute();
        return true;
    }

    /**
     * Progress strings are HTML fragments. publishProgress hands them from the background thread
     * to onProgressUpdate on the UI thread.
     */
    private static class UpdateTask extends AsyncTask<Void, String, Void> {
        private Context context;
        private l dialog;
        private WeatherUpdateSettingItem item;
        private TextView textView;

        @Override
        protected void onPreExecute() {
            // cancel(true) marks the task cancelled, so AsyncTask stops delivering progress
            // updates and skips onPostExecute once the dialog has been dismissed.
            dialog.setOnDismissListener((d) -> cancel(true));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            KLog.info(TAG, "Weather force update called");
            // ts is treated as a millisecond timestamp. It is subtracted from
            // System.currentTimeMillis for the elapsed time and saved as the value.
            long ts = new k.c.a.b_2().rb();
            KConfig config = KConfig.getInstance(context);
            publishProgress(String.format("<b>Source</b> %s", config.getWeatherLabel()));
            LocationBroker lb = (LocationBroker) KBrokerManager.getInstance(context).getBroker(BrokerType.LOCATION);
            if (lb == null) {
                return null;
            }
            // Stays true only if no location reported an error
            boolean complete = true;
            // Slots 0 to 3 are always reported, each under its own heading, even when not in use.
            for (int i = 0; i < 4; i++) {
                publishProgress(String.format("<br/><b>Location %s</b>", i));
                if (lb.isInUse(i)) {
                    LocationData ld = lb.getLocation(i);
                    publishProgress(String.format(Locale.US, "position: %.2f/%.2f (at %s)",
                            ld.getLatitude(), ld.getLongitude(), ld.getLastUpdate().a(a_2.a())).toLowerCase());
                    // name first holds the location error. Only when that is empty is the weather
                    // error read into it, so a failed location never shows weather details.
                    String name = lb.getLocationError(i);
                    if (TextUtils.isEmpty(name)) {
                        AddressData address = lb.getLocation(i).getAddress();
                        publishProgress(String.format("locality: %s, %s", address.getLocality(), address.getCountry()).toLowerCase());
                        name = lb.getWeatherError(i);
                        if (TextUtils.isEmpty(name)) {
                            WeatherData wd = lb.getLocation(i).getWeather();
                            publishProgress(String.format(Locale.US, "currentc: %s (%.0fC)", wd.getCurrent().getCondition(),
                                    wd.getCurrent().getTemperature()).toLowerCase());
                            publishProgress(String.format(Locale.US, "wstation: %s (fcast %dd/%dh)", wd.getStation(),
                                    wd.getForecastDays(), wd.getHourlyCount()).toLowerCase());
                        } else {
                            complete = false;
                            // The error text goes through g_2.b and is then wrapped in bold.
                            publishProgress("weather: <b>" + k.a.a.b.g_2.b(name) + "</b>");
                        }
                    } else {
                        complete = false;
                        publishProgress("locality: <b>" + k.a.a.b.g_2.b(name) + "</b>");
                    }
                } else {
                    publishProgress("not in use");
                }
            }
            if (complete) {
                // Integer division reports whole seconds: 4500 ms elapsed gives "4secs".
                publishProgress(String.format(Locale.US, "<br/><b>Complete</b> %dsecs",
                        (System.currentTimeMillis() - ts) / 1000));
                // The value changes only after a fully successful run, so the summary keeps the
                // previous time after a partial failure.
                item.setValue(context, String.valueOf(ts));
            }
            return null;
        }

        private UpdateTask(Context ctx, WeatherUpdateSettingItem item, l dialog) {
            this.context = ctx;
            this.item = item;
            this.dialog = dialog;
            // Looked up once, by R.id.text, inside the view returned by dialog.d(), so the dialog
            // must already exist when the task is created.
            this.textView = (TextView) dialog.d().findViewById(R.id.text);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            String txt = values[0];
            // A trailing <br/> puts each published fragment on its own line.
            textView.append(Html.fromHtml(txt + "<br/>"));
        }

        @Override
        protected void onPostExecute(Void voids) {
            dialog.a(c_2.POSITIVE, android.R.string.ok);
            // The view with id progress is hidden once the task finishes normally.
            dialog.d().findViewById(R.id.progress).setVisibility(View.GONE);
        }
    }

}
