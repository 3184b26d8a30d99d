// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import com.prisadex.thrift.MMAdDownload;

/** One ad of a response; two items are the same ad when their ids are. */
class AdDownloadItem {
	final String adId;
	final String name;
	final String url;
	boolean cached;

	private AdDownloadItem(String adId, String name, String url) {
		this.adId = adId;
		this.name = name;
		this.url = url;
	}

	static AdDownloadItem fromDownload(MMAdDownload download) {
		return new AdDownloadItem(download.getAdId(), download.getName(), download.getUrl());
	}

	void markCached(boolean cached) {
		this.cached = cached;
	}

	String getName() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AdDownloadItem && adId.equals(((AdDownloadItem) other).adId);
	}

	@Override
	public int hashCode() {
		return adId.hashCode();
	}
}
