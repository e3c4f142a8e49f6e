package org.lansaza.lib.astro.model;

import java.util.Calendar;

import org.lansaza.lib.astro.names.SeasonName;

/**
 * Represents a season of the year
 */
public class Season {
    /**
     * All four dates and the name stay null until set. Nothing checks that the dates fall in one
     * year or follow each other in order.
     */
    private Calendar autumnEquinox;
    private Calendar springEquinox;
    private Calendar summerSolstice;
    private Calendar winterSolstice;
    /**
     * The name is set on its own; nothing here derives it from the stored dates.
     */
    private SeasonName name;

    /**
     * Autumn equinox is the time, when Southern hemisphere points toward the Sun, and Northern hemisphere points away. Length of day and night is the
     * same.
     */
    public Calendar getAutumnEquinox() {
        // Returns the stored Calendar itself, not a copy; the same holds for the other date
        // getters, so changing a result changes this season.
        return autumnEquinox;
    }

    /**
     * Spring equinox index is the time, when Northern hemisphere points toward the Sun, and Southern hemisphere points away. Length of day and night is
     * the same.
     */
    public void setSpringEquinox(Calendar springEquinox) {
        this.springEquinox = springEquinox;
    }

    /**
     * Returns the spring equinox
     */
    public Calendar getSpringEquinox() {
        return springEquinox;
    }

    /**
     * Summer solstice index is the time, when Northern hemisphere points most toward the Sun, and Southern hemisphere points most away.
     *
     * @return summer solstice index
     */
    public Calendar getSummerSolstice() {
        return summerSolstice;
    }

    /**
     * Winter solstice index is the time, when Southern hemisphere points most toward the Sun, and Northern hemisphere points most away.
     *
     * @return winter solstice index
     */
    public Calendar getWinterSolstice() {
        return winterSolstice;
    }

    /**
     * Sets autumn equinox is the time, when Southern hemisphere points toward the Sun, and Northern hemisphere points away
     *
     * @param autumnEquinox
     */
    public void setAutumnEquinox(Calendar autumnEquinox) {
        this.autumnEquinox = autumnEquinox;
    }

    /**
     * Get season name
     * @return the season name
     */
    public SeasonName getName() {
        return name;
    }

    /**
     * Set season name
     * @param value season name
     */
    public void setName(SeasonName value) {
        this.name = value;
    }

    /**
     * Set summer solstice index is the time, when Northern hemisphere points most toward the Sun, and Southern hemisphere points most away
     *
     * @param summerSolstice
     */
    public void setSummerSolstice(Calendar summerSolstice) {
        this.summerSolstice = summerSolstice;
    }

    /**
     * Set winter solstice index is the time, when Southern hemisphere points most toward the Sun, and Northern hemisphere points most away
     *
     * @param winterSolstice
     */
    public void setWinterSolstice(Calendar winterSolstice) {
        this.winterSolstice = winterSolstice;
    }
}
