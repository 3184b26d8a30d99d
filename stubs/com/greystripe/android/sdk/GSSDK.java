// Stand-in for the Greystripe SDK (an ad service, not rebuilt): the members AdMarvelGreystripeAdapter calls.
package com.greystripe.android.sdk;

import android.app.Activity;
import android.app.Dialog;

import standin.NetworkView;

/**
 * The app's one Greystripe SDK instance. It has an ad ready when it was made with a non-empty
 * app id.
 */
public class GSSDK {
	private static GSSDK shared;
	final String appId;

	private GSSDK(String appId) {
		this.appId = appId;
	}

	public static GSSDK getSharedInstance() {
		return shared;
	}

	public static GSSDK initialize(android.content.Context context, String appId) {
		shared = new GSSDK(appId);
		return shared;
	}

	public boolean isAdReady() {
		return appId != null && appId.length() > 0;
	}

	/** Shows the full-screen ad over the activity. */
	public void displayAd(Activity activity) {
		Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(new NetworkView(activity, "Greystripe", 0xFF00695C));
		dialog.show();
	}
}
