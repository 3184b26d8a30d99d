// Stand-in for the AdMob SDK (an ad service, not rebuilt): the members AdmobBridge calls.
package com.google.ads;

import android.app.Activity;

import standin.NetworkView;

public class AdView extends NetworkView implements Ad {
	private String adUnitId;
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity, "AdMob", 0xFF1565C0);
		this.adUnitId = adUnitId;
	}

	/**
	 * The request argument is ignored here, whereas AdMob sends its targeting with the ad request.
	 */
	public void loadAd(AdRequest request) {
		load(adUnitId);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	@Override
	protected void answer(boolean fill) {
		if (listener == null) {
			return;
		}
		if (fill) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
		}
	}
}
