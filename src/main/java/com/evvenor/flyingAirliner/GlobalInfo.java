package com.evvenor.flyingAirliner;

import android.app.Activity;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

/** The ad hub: every ad request goes from here to the ad SDK, none while the game is in background. */
public class GlobalInfo {
	/**
	 * Only set by InitBannerAd. Until then, video ad requests are dropped.
	 */
	private static Activity adActivity;
	/**
	 * The activity has to forward its onPause and onResume calls for this flag to hold.
	 */
	private static boolean inBackground = false;

	public static void InitBannerAd(Activity activity) {
		adActivity = activity;
		AdBuddiz.cacheAds(activity);
	}

	public static void ShowInterstitialAds(Activity activity) {
		if (!inBackground) {
			AdBuddiz.showAd(activity);
		}
	}

	public static void onShowVideoAd() {
		if (!inBackground && adActivity != null) {
			AdBuddiz.showVideoAd(adActivity);
		}
	}

	public static void onPause() {
		inBackground = true;
	}

	public static void onResume() {
		inBackground = false;
	}
}
