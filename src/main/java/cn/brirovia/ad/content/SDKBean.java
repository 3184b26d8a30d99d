/*
 * Holds one ad network entry: its code, a request rate, a parallel-request flag and a failover
 * code. The constructor normalises all four, while the setters store values unchecked.
 */
package cn.brirovia.ad.content;

public class SDKBean {

	//广告Code
	private int sdkCode = SDKList.HOUSE_AD;
	//广告请求的概率
	private int sdkRate = 0;
	//是否开启并行请求
	private boolean simultaneous = false;
	//当前SDK失败，向哪个SDK可重定向
	private int failover = 0;

	public SDKBean(int sdkCode, int sdkRate, boolean simultaneous, int failover) {
		// Codes outside MIN_SDK_CODE..MAX_SDK_CODE fall back to HOUSE_AD, and the rate is clamped
		// to 0..100.
		if (sdkCode < SDKList.MIN_SDK_CODE || sdkCode > SDKList.MAX_SDK_CODE) {
			this.sdkCode = SDKList.HOUSE_AD;
		} else {
			this.sdkCode = sdkCode;
		}
		if (sdkRate < 0) {
			sdkRate = 0;
		}
		if (sdkRate > 100) {
			sdkRate = 100;
		}
		this.sdkRate = sdkRate;
		this.simultaneous = simultaneous;
		if (failover < SDKList.MIN_SDK_CODE || failover > SDKList.MAX_SDK_CODE) {
			this.failover = SDKList.HOUSE_AD;
		} else {
			this.failover = failover;
		}
		// An entry may not fail over to itself. For example, (HOUSE_AD=1, failover 0) first maps 0
		// to HOUSE_AD, then sees 1 == 1 and switches failover to ADMOB_AD (3).
		if (this.sdkCode == this.failover) {
			if (this.sdkCode == SDKList.HOUSE_AD) {
				this.failover = SDKList.ADMOB_AD;
			} else {
				this.failover = SDKList.HOUSE_AD;
			}
		}
	}

	public int getSdkCode() {
		return sdkCode;
	}

	/**
	 * These setters bypass the range checks done in the constructor.
	 */
	public void setSdkCode(int sdkCode) {
		this.sdkCode = sdkCode;
	}

	public int getSdkRate() {
		return sdkRate;
	}

	public void setSdkRate(int sdkRate) {
		this.sdkRate = sdkRate;
	}

	public boolean isSimultaneous() {
		return simultaneous;
	}

	public void setSimultaneous(boolean simultaneous) {
		this.simultaneous = simultaneous;
	}

	public int getFailover() {
		return failover;
	}

	public void setFailover(int failover) {
		this.failover = failover;
	}

}
