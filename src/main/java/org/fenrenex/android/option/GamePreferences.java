/*
 * Holds the player's display and timing preferences in memory and stores them in the private
 * SharedPreferences file named by PREFERENCES_KEY. load reads every value, falling back to
 * per-instance defaults that the setDefault methods can change before loading. save writes every
 * value back with commit. Only the animation speed, round delay and game delay setters notify
 * subscribers through the EventHelper delegate; the other setters and load change fields silently.
 * Delays and speed are small step counts that the getters turn into milliseconds or durations.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import java.util.HashSet;
import java.util.Set;

import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;

public class GamePreferences {

	public interface Listener {

		public void preferencesChanged();

	}

	private static final String PREFERENCES_KEY = "preferences";

	public static final String PREF_GAME_DELAY = "gameDelay";

	public static final String PREF_ROUND_DELAY = "roundDelay";

	public static final String PREF_CARD_SIZE = "cardSize";

	public static final String PREF_FULL_SCREEN = "fullScreen";

	public static final String PREF_SOUND_VOLUME = "soundVolume";

	public static final String PREF_MUSIC_VOLUME = "musicVolume";

	public final static String PREF_ANIMATION_SPEED = "animationSpeed";

	public static final String PREF_REPORTING_ENABLED = "reportingEnabled";

	public static final int DEFAULT_GAME_DELAY = 0;

	public static final int DEFAULT_ROUND_DELAY = 4;

	/**
	 * Card size is stored as an int: 0 means small cards and any other value means normal ones.
	 */
	public static final int DEFAULT_CARD_SIZE = 1;

	public static final int GAME_DELAY_STEP_MILLIS = 500;

	public static final int ROUND_DELAY_STEP_MILLIS = 500;

	public static final int MAX_GAME_DELAY = 9;

	/**
	 * The top step doubles as the wait setting: getGameDelayMillis and getRoundDelayMillis return
	 * Integer.MAX_VALUE for it.
	 */
	public static final int GAME_DELAY_WAIT = MAX_GAME_DELAY;

	public static final int MAX_ROUND_DELAY = 9;

	public static final int ROUND_DELAY_WAIT = MAX_ROUND_DELAY;

	public static final int MIN_GAME_DELAY = 0;

	public static final int MIN_ROUND_DELAY = 0;

	private static final int DEFAULT_SOUND_VOLUME = 5;

	private static final int DEFAULT_MUSIC_VOLUME = 5;

	public static final int MAX_SOUND_VOLUME = 8;

	public static final int MIN_SOUND_VOLUME = 0;

	public static final int MAX_MUSIC_VOLUME = 8;

	public static final int MIN_MUSIC_VOLUME = 0;

	public static final int DEFAULT_ANIMATION_SPEED = 5;

	public static final int MAX_ANIMATION_SPEED = 9;

	public static final int MIN_ANIMATION_SPEED = 0;

	/**
	 * Interpolates linearly from slow at speed 0 to fast at MAX_ANIMATION_SPEED. For example, fast
	 * 100, slow 1000 and speed 5 give 100 + 900 * 4 / 9 = 100 + 400 = 500, using integer division.
	 */
	public static int getAnimationDuration(int speed, int fast,
			int slow) {
		return fast + (slow - fast) * (GamePreferences.MAX_ANIMATION_SPEED - speed)
				/ GamePreferences.MAX_ANIMATION_SPEED;
	}

	/**
	 * Holds the keys marked through setEditable; a key that was never added reads as not editable.
	 */
	private final Set<String> editablePrefs = new HashSet<String>();

	/**
	 * These fallbacks are used by load only when a key has never been saved. After one save every
	 * key exists, and these values no longer matter.
	 */
	private int defaultAnimationSpeed = DEFAULT_ANIMATION_SPEED;
	private int defaultRoundDelay = DEFAULT_ROUND_DELAY;
	private int defaultGameDelay = DEFAULT_GAME_DELAY;
	private int defaultCardSize = DEFAULT_CARD_SIZE;

	public void setDefaultAnimationSpeed(int defaultAnimationSpeed) {
		this.defaultAnimationSpeed = defaultAnimationSpeed;
	}

	public void setDefaultRoundDelay(int defaultRoundDelay) {
		this.defaultRoundDelay = defaultRoundDelay;
	}

	public void setDefaultGameDelay(int defaultGameDelay) {
		this.defaultGameDelay = defaultGameDelay;
	}

	public void setDefaultCardSize(int defaultCardSize) {
		this.defaultCardSize = defaultCardSize;
	}

	public void setEditable(String preferenceKey, boolean editable) {
		if (editable)
			editablePrefs.add(preferenceKey);
		else
			editablePrefs.remove(preferenceKey);
	}

	public boolean isEditable(String preferenceKey) {
		return editablePrefs.contains(preferenceKey);
	}

	/**
	 * subscribe registers listeners here, and the three notifying setters call its delegate.
	 */
	private final EventHelper<Listener> eventHelper = new EventHelper<Listener>(
			Listener.class);

	public Subscription subscribe(Listener listener) {
		return eventHelper.subscribe(listener);
	}

	private int animationSpeed;

	private int roundDelay;

	private int gameDelay;

	private boolean smallCards;

	private boolean fullScreen;

	private int soundVolume;

	private int musicVolume;

	private boolean reportingEnabled;

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	/**
	 * Passes the 10000 duration as the fast end and the 200 as the slow end, so a higher speed
	 * gives the shorter duration.
	 */
	public int getCardAnimationDuration(Context context, Point start, Point end) {
		int shortestDuration = MoveAnimation.calcDuration(context, start,
				end, 10000);
		int longestDuration = MoveAnimation.calcDuration(context,
				start, end, 200);
		return getAnimationDuration(shortestDuration, longestDuration);
	}

	public int getAnimationDuration(int fast, int slow) {
		return getAnimationDuration(animationSpeed, fast,
				slow);
	}

	/**
	 * Subscribers are notified right after the store, so a listener reading the getters sees the
	 * new value.
	 */
	public void setAnimationSpeed(int animationSpeed) {
		this.animationSpeed = animationSpeed;
		eventHelper.getDelegate().preferencesChanged();
	}

	public int getRoundDelay() {
		return roundDelay;
	}

	/**
	 * The value is the step count times 500 ms, so the default of 4 gives 2000 ms. The WAIT step,
	 * 9, returns Integer.MAX_VALUE instead of 4500.
	 */
	public int getRoundDelayMillis() {
		if (roundDelay == ROUND_DELAY_WAIT)
			return Integer.MAX_VALUE;
		else
			return roundDelay * ROUND_DELAY_STEP_MILLIS;
	}

	public void setRoundDelay(int roundDelay) {
		this.roundDelay = roundDelay;
		eventHelper.getDelegate().preferencesChanged();
	}

	public int getGameDelay() {
		return gameDelay;
	}

	/**
	 * Uses the same scheme as getRoundDelayMillis: the default of 0 gives 0 ms, 3 gives 1500 ms
	 * and 9 returns Integer.MAX_VALUE.
	 */
	public int getGameDelayMillis() {
		if (gameDelay == GAME_DELAY_WAIT)
			return Integer.MAX_VALUE;
		else
			return gameDelay * GAME_DELAY_STEP_MILLIS;
	}

	public void setGameDelay(int gameDelay) {
		this.gameDelay = gameDelay;
		eventHelper.getDelegate().preferencesChanged();
	}

	public boolean isFullScreen() {
		return false;
	}

	public void setSmallCards(boolean smallCards) {
		this.smallCards = smallCards;
	}

	public boolean isSmallCards() {
		return smallCards;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(int soundVolume) {
		this.soundVolume = soundVolume;
	}

	public int getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(int musicVolume) {
		this.musicVolume = musicVolume;
	}

	public boolean isReportingEnabled() {
		return reportingEnabled;
	}

	public void setReportingEnabled(boolean reportingEnabled) {
		this.reportingEnabled = reportingEnabled;
	}

	public void save(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(PREF_ANIMATION_SPEED, animationSpeed);
		editor.putInt(PREF_ROUND_DELAY, roundDelay);
		editor.putInt(PREF_GAME_DELAY, gameDelay);
		// Small cards are written as 0 and normal cards as 1, which matches the == 0 test in load.
		editor.putInt(PREF_CARD_SIZE, smallCards ? 0 : 1);
		editor.putBoolean(PREF_FULL_SCREEN, fullScreen);
		editor.putInt(PREF_SOUND_VOLUME, soundVolume);
		editor.putBoolean(PREF_REPORTING_ENABLED, reportingEnabled);
		editor.putInt(PREF_MUSIC_VOLUME, musicVolume);
		// commit writes synchronously and rewrites every key each time, so a later load reads
		// exactly these values.
		editor.commit();
	}

	public void load(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PREFERENCES_KEY, Context.MODE_PRIVATE);

		animationSpeed = sharedPreferences.getInt(PREF_ANIMATION_SPEED,
				defaultAnimationSpeed);
		roundDelay = sharedPreferences
				.getInt(PREF_ROUND_DELAY, defaultRoundDelay);
		gameDelay = sharedPreferences.getInt(PREF_GAME_DELAY, defaultGameDelay);
		// A missing key uses defaultCardSize, so with the default of 1 cards start at normal size.
		smallCards = sharedPreferences.getInt(PREF_CARD_SIZE, defaultCardSize) == 0;
		// Full screen and reporting default to false, and the volumes default to the fixed value 5
		// rather than to settable defaults.
		fullScreen = sharedPreferences.getBoolean(PREF_FULL_SCREEN, false);
		reportingEnabled = sharedPreferences.getBoolean(
				PREF_REPORTING_ENABLED, false);
		soundVolume = sharedPreferences.getInt(PREF_SOUND_VOLUME,
				DEFAULT_SOUND_VOLUME);
		musicVolume = sharedPreferences.getInt(PREF_MUSIC_VOLUME,
				DEFAULT_MUSIC_VOLUME);

	}

}
