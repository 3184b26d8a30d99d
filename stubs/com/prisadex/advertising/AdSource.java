// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

/** Where the SDK gets its ads from. */
public interface AdSource {
	void retrieveAds();

	void setSource(String source);

	void willShutdown();
}
