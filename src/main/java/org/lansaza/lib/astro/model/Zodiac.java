package org.lansaza.lib.astro.model;

/**
 * Based zodiac sign class
 */
public class Zodiac {

    private ZodiacSign sign;

    /**
     * Create a new zodiac sign class
     *
     * @param sign the zodiac sign
     */
    public Zodiac(ZodiacSign sign) {
        // There is no setter, so the sign given here is kept for the life of the object.
        this.sign = sign;
    }

    /**
     * Return the zodiac sign
     *
     * @return the zodiac sign
     */
    public ZodiacSign getSign() {
        return sign;
    }
}
