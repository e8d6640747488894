/*
 * Holds the AdMob ad unit IDs and builds ad requests. isSupported requires API level Gingerbread
 * or above and both IDs to be non-empty. newAdRequest marks requests made from the emulator as
 * test requests.
 */
package com.bravovex.timer.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;

public class Ads {

	private Ads() {}

	public static class AdMob {
		public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
		public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/1111111111";

		private AdMob() {}
		
		public static boolean isSupported() {
			return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !TextUtils.isEmpty(AD_UNIT_ID) && !TextUtils.isEmpty(INTERSTITIAL_AD_UNIT_ID);
		}

		public static AdRequest newAdRequest() {
			AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

			return builder.build();
		}
	}
}
