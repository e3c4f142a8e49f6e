/*
 * Base class for rows in the provider picker. Subclasses supply a title, an optional description,
 * forecast and hourly counts, rain capability flags and an optional icon. The base class binds
 * these into a title, a generated summary, a radio button and a clickable icon. Whether a row is
 * selected is fixed at construction, so a changed choice needs new items.
 */
package org.lansaza.lib.settings.weather;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import b.h.a.d.a_2;
import b.h.c.c_2;

import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

import k.a.a.b.g_2;

import org.lansaza.lib.R;
import org.lansaza.lib.utils.UniqueStaticID;

public abstract class ProviderItem extends a_2<ProviderItem, ProviderItem.ViewHolder> {
    /**
     * One view type is shared by every subclass, so all provider rows use the same layout and view
     * holder.
     */
    private final static int VIEW_TYPE = UniqueStaticID.generate();

    private final boolean selected;
    /**
     * Set after construction by setOnClickListener and attached only to the icon view during
     * binding.
     */
    private View.OnClickListener clickListener;

    public ProviderItem(boolean selected) {
        this.selected = selected;
    }

    protected abstract String getTitle(Context context);

    protected abstract String getDescription();

    protected abstract int getForecastDays();

    protected abstract int getHourlyCount();

    protected abstract int getHourlyMax();

    protected abstract b.h.c.d.a_2 getIcon();

    protected abstract boolean hasChanceOfRain();

    protected abstract boolean hasPrecipitation();

    /**
     * Details appear in a fixed order: hourly, chance of rain, precipitation, then description.
     * Each is added only when it applies.
     */
    private String[] buildDetails(Context context) {
        List<String> extraDetails = new ArrayList<>();

        if (getHourlyCount() > 0) {
            // Shown only when the hourly count is positive. A count of 24 and a maximum of 48
            // gives "<hourly label>: 24/48 <hours label>".
            extraDetails.add(String.format("%s: %d/%d %s",
                    context.getString(R.string.editor_settings_weather_forecast_hourly),
                    getHourlyCount(),
                    getHourlyMax(),
                    context.getString(R.string.editor_settings_weather_hours)));
        }
        if (hasChanceOfRain()) {
            extraDetails.add(context.getString(R.string.editor_settings_weather_chance_of_rain));
        }
        if (hasPrecipitation()) {
            extraDetails.add(context.getString(R.string.editor_settings_weather_precipitations));
        }
        if (!g_2.a((CharSequence) getDescription())) {
            extraDetails.add(getDescription());
        }
        // With no applicable details the array is empty, and getSummary then adds no extra text.
        return extraDetails.toArray(new String[extraDetails.size()]);
    }

    @Override
    public int b() {
        return R.layout.kw_setting_weather_provider_item;
    }

    @Override
    public int getType() {
        return VIEW_TYPE;
    }

    public boolean isSelected() {
        return selected;
    }

    public ProviderItem setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    @Override
    public final void a(ViewHolder viewHolder, List<Object> payloads) {
        super.a(viewHolder, payloads);
        Context ctx = viewHolder.itemView.getContext();
        viewHolder.titleView.setText(getTitle(ctx));
        viewHolder.summaryView.setText(getSummary(ctx));
        viewHolder.radioButton.setChecked(isSelected());
        // The listener is attached only when an icon is shown. Otherwise it is cleared so that a
        // reused view does not keep another item's listener.
        if (getIcon() != null) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setIcon(new c_2(ctx, getIcon()));
            viewHolder.icon.setOnClickListener(this.clickListener);
        } else {
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.icon.setOnClickListener(null);
            viewHolder.icon.setOnClickListener(null);
        }
    }

    @Override
    public ViewHolder a(View v) {
        return new ViewHolder(v);
    }

    protected final String getSummary(Context context) {
        // Forecast days always lead the summary, e.g. "<forecast label>: 7 <days label>". Any
        // details follow, joined with ", ".
        String details = String.format("%s: %d %s", context.getString(R.string.editor_settings_weather_forecast),
                getForecastDays(),
                context.getString(R.string.editor_settings_weather_days));

        String[] items = buildDetails(context);
        if (items.length > 0) {
            details += ", " + g_2.a(items, ", ");
        }

        // After g_2.b the first character is upper-cased and the rest is left unchanged.
        details = g_2.b(details);
        return Character.toUpperCase(details.charAt(0)) + details.substring(1);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        protected IconicsImageView icon;
        protected TextView titleView;
        protected TextView summaryView;
        protected RadioButton radioButton;

        public ViewHolder(View view) {
            super(view);
            this.icon = (IconicsImageView) view.findViewById(R.id.icon);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.summaryView = (TextView) view.findViewById(R.id.summary);
            this.radioButton = (RadioButton) view.findViewById(R.id.selected);
        }
    }
}
