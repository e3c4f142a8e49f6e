/*
 * Playback states that MusicService.getState reports, with NONE as the fallback.
 */
package org.lansaza.lib.services;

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
    NONE
}
