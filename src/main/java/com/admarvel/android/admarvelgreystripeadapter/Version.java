/*
 * Holds the version string that AdMarvelGreystripeAdapter returns and includes in its SDK info.
 */
package com.admarvel.android.admarvelgreystripeadapter;

class Version {
	
	static String ADAPTER_VERSION = "2.1.8";
}
