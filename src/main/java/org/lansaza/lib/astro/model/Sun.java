package org.lansaza.lib.astro.model;

/**
 * Sun events of one day: rise and set, and the three twilights. Each dawn range runs from the
 * lower sun altitude to the higher one and each dusk range the other way, so a dawn starts at
 * getStart() and a dusk ends at getEnd(). A range bound stays null when the sun never reaches
 * that altitude on the day.
 */
public class Sun extends RiseSet {
    private Range civilDawn = new Range();
    private Range civilDusk = new Range();
    private Range nauticalDawn = new Range();
    private Range nauticalDusk = new Range();
    private Range astroDawn = new Range();
    private Range astroDusk = new Range();

    public Range getCivilDawn() {
        return civilDawn;
    }

    public void setCivilDawn(Range civilDawn) {
        this.civilDawn = civilDawn;
    }

    public Range getCivilDusk() {
        return civilDusk;
    }

    public void setCivilDusk(Range civilDusk) {
        this.civilDusk = civilDusk;
    }

    public Range getNauticalDawn() {
        return nauticalDawn;
    }

    public void setNauticalDawn(Range nauticalDawn) {
        this.nauticalDawn = nauticalDawn;
    }

    public Range getNauticalDusk() {
        return nauticalDusk;
    }

    public void setNauticalDusk(Range nauticalDusk) {
        this.nauticalDusk = nauticalDusk;
    }

    public Range getAstroDawn() {
        return astroDawn;
    }

    public void setAstroDawn(Range astroDawn) {
        this.astroDawn = astroDawn;
    }

    public Range getAstroDusk() {
        return astroDusk;
    }

    public void setAstroDusk(Range astroDusk) {
        this.astroDusk = astroDusk;
    }
}
