// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.security.MessageDigest;

/** Facts about the device of the current AdManager's activity. */
class DeviceUtils {
	private static Context context() {
		return AdManager.getInstance().context;
	}

	/** SHA-1 of the text, in hex. */
	static String encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("utf-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static String getDeviceId() {
		return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	static Display getDisplay() {
		return ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	/** The last known latitude and longitude, zeros when none is known. */
	static double[] getLocation() {
		try {
			Location location = ((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				return new double[] { location.getLatitude(), location.getLongitude() };
			}
		} catch (SecurityException e) {
			AdDownloadTask.logDebug("No location: " + e);
		}
		return new double[] { 0, 0 };
	}

	static boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) context()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
