package org.fenrenex.android.play;

/**
 * All the events that can drive the play engine.
 */
public enum PlayEvent {
	// UI events
	
	HELP_REQUIRED, // open help dialog
	
	DEFAULT_OPTIONS_REQUIRED, // restore default options

	LOGIN_REQUIRED, // open login dialog
	
	LOGIN_EXISTING, // login for existing users
	
	LOGIN_CANCELLED, // leave to offline mode
	
	LOGIN_SENT, // re-entry: go back to background work
	
	LOGIN_FAILED, // failure on server side
	
	CREATE_ACCOUNT, // new user wants to create an account

	/**
	 * Sent when the user backs out of account creation.
	 */
	CREATE_CANCELLED, 

	GO_OFFLINE, // don't need to log in now
	
	// background work completed events

	LOGGED_IN, // we are now logged in: can go online
	
	LOAD_NEEDED, // load needed from either menu or error dialog
	
	RESUME_PLAY, // resume play after canceled login
	
	LOAD_SUCCEEDED, // resumed play
	
	/**
	 * Sent when a load ends in error, as opposed to LOAD_SUCCEEDED.
	 */
	LOAD_FAILED,
	
	LOADED_MATCH_DONE, // user loaded a match that is already done
	
	DOWNLOAD_MATCH_STARTED, // offline user wants to download a match

	MATCH_LOADED, // background thread complete
	
	MATCH_ENDED, // all games in match are over
	
	GAME_DOWNLOAD_INITIATED, // download progress dialog opened
	
	/**
	 * Outcome events that follow GAME_DOWNLOAD_INITIATED.
	 */
	GAME_DOWNLOAD_SUCCEEDED,
	
	GAME_DOWNLOAD_FAILED,
	
	RESET, // just quit current session

	/**
	 * Sent after the user changes game options.
	 */
	OPTIONS_CHANGED,
	
	/**
	 * Replay events, one when a replay begins and one to return to play afterwards.
	 */
	REPLAY_STARTED,
	
	RESUME_REPLAYED,
	
	// activity related events
	
	ON_PAUSE, // save match persistently
	
	ON_RESUME,// event after pause, don't do anything
	
	ON_DESTROY, // user presses close button or cancel during load match or download
	
	RESTART; // restart from scratch

}
