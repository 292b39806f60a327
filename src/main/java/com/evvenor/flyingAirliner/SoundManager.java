package com.evvenor.flyingAirliner;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's own sound-effect volume, kept in its settings. SoundPool takes volumes from 0 to 1,
 * so the whole steps are 0 (silent) and 1.
 */
public class SoundManager {
	static final int MAX_VOL = 1;

	/**
	 * Uses the same preference file as GameConfig.prefs.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(GameConfig.PREFS, Context.MODE_PRIVATE);
	}

	public static int getSoundVol(Context context) {
		// When nothing has been stored yet, the volume is full.
		return prefs(context).getInt("soundVol", MAX_VOL);
	}

	private static void setSoundVol(Context context, int vol) {
		// Clamped to 0..MAX_VOL. Lowering at 0 stays at 0, and raising at 1 stays at 1.
		prefs(context).edit().putInt("soundVol", Math.max(0, Math.min(MAX_VOL, vol))).apply();
	}

	public static void setLowerSoundVol(Context context) {
		setSoundVol(context, getSoundVol(context) - 1);
	}

	public static void setRaiseSoundVol(Context context) {
		setSoundVol(context, getSoundVol(context) + 1);
	}
}
