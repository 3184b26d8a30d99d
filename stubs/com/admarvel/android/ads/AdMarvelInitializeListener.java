// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

public interface AdMarvelInitializeListener {
	void onInitialized(SDKAdNetwork network);
}
