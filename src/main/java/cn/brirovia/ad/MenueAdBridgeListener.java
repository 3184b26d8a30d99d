package cn.brirovia.ad;

/**
 * Each callback gets the SDKList code of the network that reported.
 */
interface MenueAdBridgeListener {
	/**
	 * failed receive advertisement
	 */
	void onFailedToReceiveAd(int sdk);
	
	/**
	 * 
	 * receive advertisement
	 */
	void onReceiveAd(int sdk);
	/**
	 * 
	 * pop new window due to user clicked
	 */
	void onClickAd(int sdk); 

}
