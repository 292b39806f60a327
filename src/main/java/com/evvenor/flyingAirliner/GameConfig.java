/*
 * Holds the game's settings and saved progress as static state, so initialize must run before any
 * other method: prefs and context stay null until then. Settings go through SharedPreferences,
 * while the player's GameScore is serialized whole to a private file and read back from it.
 */
package com.evvenor.flyingAirliner;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** The game's settings, kept in SharedPreferences, and the saved GameScore. */
public class GameConfig {
	static final String PREFS = "game";
	private static final String SCORE_FILE = "score.dat";
	/**
	 * Kept as the application context, so the static field does not hold on to the activity that
	 * called initialize.
	 */
	private static Context context;
	static SharedPreferences prefs;

	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext();
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Levels up to 3 (including 0 and negative values) get a 3x3 board; every later level gets
	 * 4x4.
	 */
	public static int getDifficultySize(int level) {
		return level <= 3 ? 3 : 4;
	}

	public static int getGameMatrix() {
		return prefs.getInt("matrix", 3);
	}

	public static boolean getSoundMode() {
		return prefs.getBoolean("sound", true);
	}

	public static boolean getVibrationMode() {
		return prefs.getBoolean("vibration", true);
	}

	public static void setPlayCounts(int count) {
		prefs.edit().putInt("playCounts", count).apply();
	}

	/** Due after a won level from level 3 on (or the level a decline set) until the player rates. */
	public static boolean isShowRateDialog(int level) {
		return !prefs.getBoolean("rated", false)
				&& level >= prefs.getInt("rateLevel", 3);
	}

	/**
	 * A decline moves the threshold three levels past the current one; declining at level 3 stores
	 * 6, so isShowRateDialog(5) is false and isShowRateDialog(6) is true.
	 */
	public static void setFinishRate(boolean rated, int level) {
		if (rated) {
			prefs.edit().putBoolean("rated", true).apply();
		} else {
			prefs.edit().putInt("rateLevel", level + 3).apply();
		}
	}

	/**
	 * Any failure, such as no saved file yet or a stored object that no longer deserializes,
	 * yields a fresh GameScore rather than an exception.
	 */
	public static GameScore readUserScore() {
		try (ObjectInputStream in = new ObjectInputStream(
				context.openFileInput(SCORE_FILE))) {
			return (GameScore) in.readObject();
		} catch (Exception e) {
			return new GameScore();
		}
	}

	/**
	 * Errors are swallowed, so the caller gets no signal that the score was not saved.
	 */
	public static void writeUserScore(GameScore score) {
		try (ObjectOutputStream out = new ObjectOutputStream(
				context.openFileOutput(SCORE_FILE, Context.MODE_PRIVATE))) {
			out.writeObject(score);
		} catch (Exception e) {
		}
	}
}
