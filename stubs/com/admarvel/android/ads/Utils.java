// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public class Utils {
	public enum ErrorReason {
		NO_AD_FOUND
	}
}
