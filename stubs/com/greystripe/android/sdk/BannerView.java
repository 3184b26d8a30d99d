// Stand-in for the Greystripe SDK (an ad service, not rebuilt): the members AdMarvelGreystripeAdapter calls.
package com.greystripe.android.sdk;

import android.content.Context;

import java.util.ArrayList;

import standin.NetworkView;

/** Loads, when refreshed, for the shared SDK's app id. */
public class BannerView extends NetworkView {
	private ArrayList<BannerListener> listeners = new ArrayList<BannerListener>();

	public BannerView(Context context) {
		super(context, "Greystripe", 0xFF00695C);
	}

	public void addListener(BannerListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		GSSDK sdk = GSSDK.getSharedInstance();
		load(sdk == null ? null : sdk.appId);
	}

	@Override
	protected void answer(boolean fill) {
		for (BannerListener listener : listeners) {
			if (fill) {
				listener.onReceivedAd(this);
			} else {
				listener.onFailedToReceiveAd(this);
			}
		}
	}
}
