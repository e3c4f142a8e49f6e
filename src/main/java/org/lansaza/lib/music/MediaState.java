/*
 * Enumerates media playback states and maps the integer state constants of Android's PlaybackState
 * onto them.
 */
package org.lansaza.lib.music;

import android.media.session.PlaybackState;

public enum MediaState {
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
	 * Each listed PlaybackState code maps to one constant, for example STATE_PLAYING (3) gives
	 * PLAYING. Codes with no case, such as STATE_NONE, STATE_CONNECTING or
	 * STATE_SKIPPING_TO_QUEUE_ITEM, fall through to NONE, so the result is never null. Being
	 * protected static, it is reachable from this package.
	 */
	protected static MediaState fromPlayBackState(int playBackState) {
		switch (playBackState) {
			case PlaybackState.STATE_ERROR:
				return MediaState.ERROR;
			case PlaybackState.STATE_PLAYING:
				return MediaState.PLAYING;
			case PlaybackState.STATE_BUFFERING:
				return MediaState.BUFFERING;
			case PlaybackState.STATE_FAST_FORWARDING:
				return MediaState.FORWARDING;
			case PlaybackState.STATE_PAUSED:
				return MediaState.PAUSED;
			case PlaybackState.STATE_REWINDING:
				return MediaState.REWINDING;
			case PlaybackState.STATE_STOPPED:
				return MediaState.STOPPED;
			case PlaybackState.STATE_SKIPPING_TO_NEXT:
				return MediaState.SKIPPING_FORWARDS;
			case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
				return MediaState.SKIPPING_BACKWARDS;
			default:
				return MediaState.NONE;
		}
	}

}
