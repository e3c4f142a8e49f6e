package org.lansaza.lib.astro.model;

import java.util.Calendar;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

import org.lansaza.lib.astro.names.MoonPhaseName;
import org.lansaza.lib.astro.util.DateTimeUtils;

/**
 * Represents the phase of the moon
 */
public class MoonPhase {
    /**
     * The four event times stay null until set; toString copes with that because
     * DateTimeUtils.toDate returns null for a null Calendar.
     */
    private Calendar firstQuarter;
    private Calendar full;
    private Calendar thirdQuarter;
    private Calendar newMoon;
    /**
     * No range is checked for age or illumination; values are stored exactly as set.
     */
    private int age;

    private double illumination;
    private MoonPhaseName name;

    /**
     * Date-time of the moon passing the first quarter.
     *
     * @return date and time
     */
    public Calendar getFirstQuarter() {
        // Returns the stored Calendar itself, not a copy, so changing it changes this phase. The
        // same holds for the other date getters.
        return firstQuarter;
    }

    /**
     * Date-time of the full moon.
     *
     * @return date and time
     */
    public Calendar getFull() {
        return full;
    }

    /**
     * Date-time of the moon passing the third quarter.
     *
     * @return date and time
     */
    public Calendar getThirdQuarter() {
        return thirdQuarter;
    }

    /**
     * Date-time of the new moon.
     *
     * @return date and time
     */
    public Calendar getNewMoon() {
        return newMoon;
    }

    /**
     * Moon phase name.
     *
     * @return the moon phase name
     */
    public MoonPhaseName getName() {
        return name;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("firstQuarter", DateTimeUtils.toDate(this.firstQuarter))
                .append("full", DateTimeUtils.toDate(this.full))
                .append("thirdQuarter", DateTimeUtils.toDate(this.thirdQuarter))
                .append("new", DateTimeUtils.toDate(this.newMoon))
                .append("age", age)
                .append("illumination", illumination)
                .append("name", name);
        return tsb.toString();
    }

    /**
     * Returns the age of the moon
     * @return the moon age
     */
    public int getAge() {
        return age;
    }

    public void setFirstQuarter(Calendar t) {
        this.firstQuarter = t;
    }

    public void setFull(Calendar t) {
        this.full = t;
    }

    public void setThirdQuarter(Calendar t) {
        this.thirdQuarter = t;
    }

    public void setNewMoon(Calendar t) {
        this.newMoon = t;
    }

    public void setAge(int v) {
        this.age = v;
    }

    public double getIllumination() {
        return illumination;
    }

    public void setIllumination(double value) {
        this.illumination = value;
    }

    /**
     * Moon phase name.
     *
     * @param value moon phase name
     */
    public void setName(MoonPhaseName value) {
        // A null name is accepted and shows as null in toString.
        this.name = value;
    }
}
