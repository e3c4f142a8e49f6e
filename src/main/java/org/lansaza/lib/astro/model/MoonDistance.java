package org.lansaza.lib.astro.model;

import java.util.Calendar;

import k.a.a.b.a.b_2;
import k.a.a.b.a.c_2;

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
        b_2 tsb = new b_2(this, c_2.d)
                .a("date", DateTimeUtils.toDate(this.date))
                .a("kilometer", kilometers)
                .a("miles", getMiles());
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
