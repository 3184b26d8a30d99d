/*
 * Writes info and error lines to Android's log under one fixed tag.
 */
package cn.brirovia.ad.util;

import android.util.Log;

public class MenueLog {
	private static final String TAG = "MenueAd";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
