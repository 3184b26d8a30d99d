// Stand-in for the Mobclix SDK (an ad service, not rebuilt): the members MobclixBridge calls.
package com.mobclix.android.sdk;

import android.content.Context;

public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context, "Mobclix");
	}
}
