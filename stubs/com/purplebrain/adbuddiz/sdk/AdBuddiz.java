package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the AdBuddiz ad SDK, which no registry serves: it shows no ad and only logs each
 * request under the tag "AdBuddiz".
 */
public class AdBuddiz {
	private static final String TAG = "AdBuddiz";

	public static void cacheAds(Activity activity) {
		Log.i(TAG, "cacheAds " + activity.getLocalClassName());
	}

	/**
	 * Nothing is shown in this stub, unlike AdBuddiz, which displays an interstitial.
	 */
	public static void showAd(Activity activity) {
		Log.i(TAG, "showAd " + activity.getLocalClassName());
	}

	public static void showVideoAd(Activity activity) {
		Log.i(TAG, "showVideoAd " + activity.getLocalClassName());
	}

	public static void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
}
