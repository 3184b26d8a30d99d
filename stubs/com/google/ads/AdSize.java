// Stand-in for the AdMob SDK (an ad service, not rebuilt): the members AdmobBridge calls.
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
