// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {
	void onReceiveInterstitialAd(SDKAdNetwork network, String id, AdMarvelAd ad);

	void onFailedToReceiveInterstitialAd(SDKAdNetwork network, String id, int errorCode,
			Utils.ErrorReason reason, AdMarvelAd ad);

	void onCloseInterstitialAd();
}
