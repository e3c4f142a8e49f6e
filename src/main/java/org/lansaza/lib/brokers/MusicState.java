/*
 * Maps integer state codes from two numbering schemes onto one set of playback states; any code
 * outside a scheme's table becomes NONE.
 */
package org.lansaza.lib.brokers;

/**
 * Information regarding the media playing
 */
public enum MusicState {
    STOPPED,
    PAUSED,
    PLAYING,
    FORWARDING,
    REWINDING,
    SKIPPING_FORWARDS,
    SKIPPING_BACKWARDS,
    BUFFERING,
    ERROR,
    NONE;

    /**
     * Legacy scheme: codes 1 to 9 follow the declaration order of the constants, so 6 gives
     * SKIPPING_FORWARDS and 9 gives ERROR, while 0, 10 and negatives give NONE.
     */
    public static MusicState fromLegacyCode(int state) {
        switch (state) {
            case 1:
                return STOPPED;
            case 2:
                return PAUSED;
            case 3:
                return PLAYING;
            case 4:
                return FORWARDING;
            case 5:
                return REWINDING;
            case 6:
                return SKIPPING_FORWARDS;
            case 7:
                return SKIPPING_BACKWARDS;
            case 8:
                return BUFFERING;
            case 9:
                return ERROR;
            default:
                return NONE;
        }
    }

    /**
     * This scheme differs from the legacy one from code 6 up: 6 gives BUFFERING, 7 ERROR, 9
     * SKIPPING_BACKWARDS and 10 SKIPPING_FORWARDS, and 8 has no entry, so it gives NONE.
     */
    public static MusicState fromCode(int state) {
        switch (state) {
            case 1:
                return STOPPED;
            case 2:
                return PAUSED;
            case 3:
                return PLAYING;
            case 4:
                return FORWARDING;
            case 5:
                return REWINDING;
            case 6:
                return BUFFERING;
            case 7:
                return ERROR;
            case 9:
                return SKIPPING_BACKWARDS;
            case 10:
                return SKIPPING_FORWARDS;
            default:
                return NONE;
        }
    }

}
