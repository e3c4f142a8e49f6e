package org.lansaza.lib.astro.model;

/**
 * Base for Moon and Sun clases, contains rise and set properties
 */
public abstract class RiseSet implements Planet {
    /**
     * Both ranges start as empty Range objects, so the getters return null only if a setter was
     * given null.
     */
    private Range rise = new Range();
    private Range set = new Range();

    /**
     * Startsover the horizon
     *
     * @return the rise
     */
    public Range getRise() {
        return rise;
    }

    /**
     * Settles below the horizon
     *
     * @return the set
     */
    public Range getSet() {
        return set;
    }

    public void setRise(Range rise) {
        this.rise = rise;
    }

    public void setSet(Range set) {
        this.set = set;
    }
}
