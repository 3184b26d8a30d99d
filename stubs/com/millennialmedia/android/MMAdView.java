// Stand-in for the Millennial Media SDK (an ad service, not rebuilt): the members MillennialBridge
// calls.
package com.millennialmedia.android;

import android.app.Activity;

import java.util.Hashtable;

import standin.NetworkView;

/**
 * Loads as soon as it is made, with the app id it is given.
 */
public class MMAdView extends NetworkView {
	public interface MMAdListener {
		void MMAdReturned(MMAdView adView);

		void MMAdFailed(MMAdView adView);

		void MMAdClickedToNewBrowser(MMAdView adView);

		void MMAdClickedToOverlay(MMAdView adView);

		void MMAdOverlayLaunched(MMAdView adView);

		void MMAdRequestIsCaching(MMAdView adView);

		void MMAdCachingCompleted(MMAdView adView, boolean success);
	}

	private MMAdListener listener;

	public MMAdView(Activity activity, String apId, String adType, int refreshInterval,
			Hashtable<String, String> metaValues) {
		super(activity, "Millennial", 0xFF2E7D32);
		load(apId);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	@Override
	protected void answer(boolean fill) {
		if (listener == null) {
			return;
		}
		if (fill) {
			listener.MMAdReturned(this);
		} else {
			listener.MMAdFailed(this);
		}
	}
}
