package cn.brirovia.ad;

/**
 * Receive callbacks for success or failure to receive advertisement and for
 * showing new window.
 */
public interface MenueAdLayoutListener {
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
