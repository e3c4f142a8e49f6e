package org.lansaza.lib.astro.model;

/**
 * Moon events of one day and its phase. Rise and set are instants: each range starts and ends at
 * the same time, and stays empty when the moon does not rise or set that day.
 */
public class Moon extends RiseSet {
    private MoonPhase phase;

    public MoonPhase getPhase() {
        return phase;
    }

    public void setPhase(MoonPhase phase) {
        this.phase = phase;
    }
}
