// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public interface AdMarvelAdapterListener {
	void onReceiveAd(AdMarvelAd ad);

	void onFailedToReceiveAd(int errorCode, Utils.ErrorReason reason, AdMarvelAd ad);
}
