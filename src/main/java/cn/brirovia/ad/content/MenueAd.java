package cn.brirovia.ad.content;

/**
 * A house ad as HouseAdDecode reads it: its type, id, link and the package it promotes.
 */
public class MenueAd {

	/**
	 * A plain holder with no checks: every field stays at zero or null until the decoder sets it.
	 */
	private int adType;

	private int adId;

	private String href;

	private String packageName;

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
