// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import java.util.ArrayList;
import java.util.List;

/** The ads of one response, as they are collected. */
class AdCollector {
	final List<AdDownloadItem> cache = new ArrayList<AdDownloadItem>();

	/** Logs what was collected. */
	void finish() {
		int cached = 0;
		for (AdDownloadItem item : cache) {
			if (item.cached) {
				cached++;
			}
		}
		AdDownloadTask.logInfo("Collected " + cache.size() + " advertisements, " + cached + " cached");
	}
}
