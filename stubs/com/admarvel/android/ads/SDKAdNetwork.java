// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public enum SDKAdNetwork {
	ADMOB, GREYSTRIPE, PRISADEX, MILLENNIAL, RHYTHM
}
