// Stand-in for the Mobclix SDK (an ad service, not rebuilt): the members MobclixBridge calls.
package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	boolean onOpenAllocationLoad(MobclixAdView ad, int code);

	void onFailedLoad(MobclixAdView ad, int errorCode);

	void onSuccessfulLoad(MobclixAdView ad);

	void onAdClick(MobclixAdView ad);

	void onCustomAdTouchThrough(MobclixAdView ad, String string);

	String keywords();

	String query();
}
