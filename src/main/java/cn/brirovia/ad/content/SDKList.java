/*
 * Defines the integer codes for each ad network, their valid range, and a default entry.
 */
package cn.brirovia.ad.content;

public class SDKList {
	//新添加SDK在此处
	/**
	 * 公司自己广告
	 */
	public static final int HOUSE_AD = 1;
	/**
	 * Android协约，应用推荐模式 
	 */
	public static final int APK_EXCHANGE = 2;
	/**
	 * Admob
	 */
	public static final int ADMOB_AD = 3;
	/**
	 * mopub 
	 */
	public static final int MOPUB_AD = 4;
	/**
	 * Mobclix+1 
	 */
	public static final int MOBCLIX_AD = 5;
	/**
	 * AdMarvel
	 */
	public static final int ADMARVEL_AD = 6;
	/**
	 * Millennial 
	 */
	public static final int MILLENNIAL_AD = 7;
	/**
	 * amoad 
	 */
	public static final int AMOAD_AD = 8;
	/**
	 * Adlantis
	 */
	public static final int ADLANTIS_AD = 9;
	/**
	 * i_mobile 
	 */
	public static final int IMOBILE_AD = 10;
	
	//新添加SDK在此处
	
	/**
	 * 所有广告并行-可靠过程
	 */
	public static final int SIMULTANEOUS = 999;

	/**
	 * 默认SDKBean
	 */
	public static final SDKBean defaultAdBean = new SDKBean(HOUSE_AD, 100, false, 0);

	//广告SDK总数
	public static final int MAX_SDK_CODE = 10;
	/**
	 * The codes run from 1 to 10, and SIMULTANEOUS (999) falls outside that range, so SDKBean maps
	 * it to HOUSE_AD. Because both bounds are compile-time constants, defaultAdBean sees their
	 * values even though it is declared above them.
	 */
	public static final int MIN_SDK_CODE = 1;
}
