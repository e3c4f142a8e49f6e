package org.lansaza.lib.astro.model;

import java.util.Calendar;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Distance between the Moon and the Earth
 */
public class MoonDistance {
    private Calendar date;
    private double kilometers;

    /**
     * This distance date measurement
     */
    public void setDate(Calendar value) {
        date = value;
    }

    @Override
    public String toString() {
        // date may be null; DateTimeUtils.toDate passes null through instead of failing.
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("date", DateTimeUtils.toDate(this.date))
                .append("kilometer", kilometers)
                .append("miles", getMiles());
        return tsb.toString();
    }

    /**
     * Magnetude in kilometers
     */
    public void setKilometers(double value) {
        kilometers = value;
    }

    /**
     * Return the kilometer distance converted to miles
     *
     * @return distance in miles
     */
    public double getMiles() {
        // Fixed kilometre-to-mile factor, for example 384400 km gives about 238855 miles.
        return kilometers * 0.621371192;
    }
}
