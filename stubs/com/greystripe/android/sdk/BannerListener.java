// Stand-in for the Greystripe SDK (an ad service, not rebuilt): the members AdMarvelGreystripeAdapter calls.
package com.greystripe.android.sdk;

public interface BannerListener {
	void onReceivedAd(BannerView view);

	void onFailedToReceiveAd(BannerView view);
}
