// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

/** Fetches a ThriftSource's ads: an http source from the server, any other from a file. */
class AdRequestRunnable implements Runnable {
	private final ThriftSource source;

	AdRequestRunnable(ThriftSource source) {
		this.source = source;
	}

	public void run() {
		if (source.sourceUrl.startsWith("http")) {
			ThriftSource.requestFromServer(source);
		} else {
			ThriftSource.readFromFile(source);
		}
	}
}
