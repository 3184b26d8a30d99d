/*
 * Callbacks that HouseAdBridge registers on MenueAdView for ad loaded, load failed with its
 * exception, and ad clicked.
 */
package cn.brirovia.ad;

public interface MenueADListener {
	public void onReceiveAd();
	public void onFailedToReceiveAd(Exception e);
	public void onClickAd();
}
