/*
 * Models a banner house ad as image bytes plus a click target and package name, tagged with type 2
 * so it can be told apart from icon-text ads.
 */
package cn.brirovia.ad.content;

public class BannerAd extends MenueAd {

	public static final int BANNER_AD_TYPE = 2;

	/**
	 * Holds the array reference as given.
	 */
	private byte[] bannerData;

	public BannerAd(int adId, byte[] bannerData, String href, String appPkg) {
		super.setAdType(BANNER_AD_TYPE);
		super.setAdId(adId);
		this.bannerData = bannerData;
		super.setHref(href);
		super.setPackageName(appPkg);
	}

	public byte[] getBannerData() {
		return bannerData;
	}

	public void setBannerData(byte[] bannerData) {
		this.bannerData = bannerData;
	}
}
