/*
 * Models an icon-text house ad as icon bytes and a text line plus a click target and package name,
 * tagged with type 1 so the decoder and its consumers can tell it apart from banners.
 */
package cn.brirovia.ad.content;

public class IconTextAd extends MenueAd {
	public static final int ICONTEXT_AD_TYPE = 1;

	private byte[] iconData;
	/**
	 * The decoder fills this from UTF-8 bytes and leaves it null if that conversion throws.
	 */
	private String text;

	public IconTextAd(int adId, byte[] iconData, String text, String href, String appPkg) {
		super.setAdType(ICONTEXT_AD_TYPE);
		super.setAdId(adId);
		this.iconData = iconData;
		this.text = text;
		super.setHref(href);
		super.setPackageName(appPkg);
	}

	public byte[] getIconData() {
		return iconData;
	}

	public void setIconData(byte[] iconData) {
		this.iconData = iconData;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
