package org.fenrenex.android.play;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * The states of {@link GamePlayFSM}. PAUSABLE states get the ON_PAUSE and ON_DESTROY rules;
 * ARTIFICIAL states pass on at once from their enter handler.
 */
public enum PlayState {
	START(Marker.PAUSABLE),

	RESUME(Marker.PAUSABLE, Marker.ARTIFICIAL),

	SHOW_HELP(Marker.PAUSABLE),

	SELECT_DEFAULT_OPTIONS(Marker.PAUSABLE),

	SELECT_LOGIN(Marker.PAUSABLE),

	CREATE_ACCOUNT(Marker.PAUSABLE),

	CREATING_ACCOUNT(Marker.PAUSABLE),

	LOGIN_EXISTING(Marker.PAUSABLE),

	LOGGING_IN(Marker.PAUSABLE),

	LOAD_CURRENT(Marker.PAUSABLE, Marker.ARTIFICIAL),

	NEW_MATCH(Marker.PAUSABLE, Marker.ARTIFICIAL),

	DOWNLOADING_MATCH(Marker.PAUSABLE),

	// has its own ON_DESTROY rule
	PLAYING,

	DOWNLOADING_GAME(Marker.PAUSABLE),

	REPLAYING(Marker.PAUSABLE),

	/**
	 * PAUSE and STOP carry no marker, so neither the PAUSABLE rules nor the ARTIFICIAL
	 * pass-through apply to them.
	 */
	PAUSE,

	STOP;

	public enum Marker {
		PAUSABLE, ARTIFICIAL
	}

	private final Set<Marker> markers;

	PlayState(Marker... markers) {
		// EnumSet.copyOf throws on an empty collection, so a state without markers gets an empty
		// EnumSet instead.
		this.markers = markers.length == 0 ? EnumSet.noneOf(Marker.class) : EnumSet.copyOf(Arrays.asList(markers));
	}

	public boolean is(Marker marker) {
		return markers.contains(marker);
	}
}
