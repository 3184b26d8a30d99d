// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.content.Context;

public class BannerAdView extends AdView {
	public BannerAdView(Context context) {
		super(context, 1);
	}

	/** Takes the banner off the screen; it reports nothing more. */
	public void dismiss() {
		listener = null;
		setVisibility(GONE);
	}
}
