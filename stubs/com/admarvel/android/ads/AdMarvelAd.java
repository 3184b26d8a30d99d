// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

/** One ad as the AdMarvel server describes it; an adapter's loadAd fills in its network's part. */
public class AdMarvelAd {
	public enum AdType {
		SDKCALL, ERROR
	}

	private AdType adType = AdType.SDKCALL;
	private int errorCode;
	private String errorReason;
	private String pubId;
	private String appId;
	private String adId;
	private String slotName;
	private String creativeType;
	private boolean test;
	private boolean mustBeVisible;

	public AdType getAdType() {
		return adType;
	}

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public String getSlotName() {
		return slotName;
	}

	public void setSlotName(String slotName) {
		this.slotName = slotName;
	}

	public String getCreativeType() {
		return creativeType;
	}

	public void setCreativeType(String creativeType) {
		this.creativeType = creativeType;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isMustBeVisible() {
		return mustBeVisible;
	}

	public void setMustBeVisible(boolean mustBeVisible) {
		this.mustBeVisible = mustBeVisible;
	}
}
