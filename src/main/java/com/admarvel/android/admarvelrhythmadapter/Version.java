package com.admarvel.android.admarvelrhythmadapter;

/**
 * Read by both getAdapterVersion and the SDK version info string.
 */
class Version {
	
	// AdMarvel Adapter version
	static String ADAPTER_VERSION = "2.1.8";
}
