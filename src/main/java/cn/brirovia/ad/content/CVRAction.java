package cn.brirovia.ad.content;

/**
 * A click on a house ad, kept until the promoted package is installed (CVRReceiver).
 */
public class CVRAction {

	private int appId;

	private int adId;

	private String packageName;

	private long clickTime;

	/**
	 * clickTime is in milliseconds since the epoch, as from System.currentTimeMillis();
	 * packageName is the key AdManager files the click under.
	 */
	public CVRAction(int appId, int adId, String packageName, long clickTime) {
		this.appId = appId;
		this.adId = adId;
		this.packageName = packageName;
		this.clickTime = clickTime;
	}

	public int getAppId() {
		return appId;
	}

	public int getAdId() {
		return adId;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getClickTime() {
		return clickTime;
	}
}
