// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.content.Context;

import standin.NetworkView;

/**
 * A Prisadex ad slot. prepare() loads for the current manager's app id, prepare(adId) for that
 * ad; the listener hears on the main looper.
 */
public abstract class AdView extends NetworkView {
	public interface AdListener {
		void onFinishedLoadingView(AdView adView);

		void onAdVisible(AdView adView);

		void onNoAdsAvailable(AdView adView);

		void onInterstitialDismissed(AdView adView);
	}

	private final int slotType;
	AdListener listener;
	String slotName;

	AdView(Context context, int slotType) {
		super(context, "Prisadex", 0xFF283593);
		this.slotType = slotType;
	}

	/** 1 for a banner, 2 for an interstitial. */
	public int getSlotType() {
		return slotType;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public void prepare() {
		AdManager manager = AdManager.getInstance();
		load(manager == null ? null : manager.mService.getApplicationId());
	}

	public void prepare(String adId) {
		load(adId);
	}

	@Override
	protected void answer(boolean fill) {
		if (listener == null) {
			return;
		}
		if (fill) {
			show();
			listener.onFinishedLoadingView(this);
			listener.onAdVisible(this);
		} else {
			listener.onNoAdsAvailable(this);
		}
	}

	/** Puts the loaded ad on screen. */
	void show() {
	}
}
