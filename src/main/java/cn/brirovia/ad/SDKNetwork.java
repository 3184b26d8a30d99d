/*
 * Holds the string keys under which each ad network's identifiers are named. Each value is the key
 * text itself, not an identifier.
 */
package cn.brirovia.ad;

public class SDKNetwork {
	public static final String HOUSE_AD_APP_ID = "HOUSE_AD_APP_ID";
	public static final String APK_EXCHANGE_KEY = "APK_EXCHANGE_KEY";
	public static final String ADMOB_AD_PUBLISHER_ID = "ADMOB_PUBLISHER_ID";
	public static final String MOPUB_UNIT_ID = "MOPUB_UNIT_ID";
	/**
	 * Unlike the other keys, this value uses a dotted, package-style name.
	 */
	public static final String MOBCLIX_APP_ID = "com.mobclix.APPLICATION_ID";
	public static final String ADMARVEL_PARTNER_ID = "ADMARVEL_PARTNER_ID";
	public static final String ADMARVEL_BANNER_SITE_ID = "ADMARVEL_BANNER_SITE_ID";
	public static final String ADMARVEL_INTER_SITE_ID = "ADMARVEL_INTER_SITE_ID";
	public static final String MILLENNIAL_APP_ID = "MILLENNIAL_APP_ID";
	/**
	 * The JA_ keys use mixed-case value text, so any lookup must match that case exactly.
	 */
	public static final String JA_AMOAD_ID = "amoad_ID";
	public static final String JA_ADLANTIS_PUBLISHER_ID = "Adlantis_Publisher_ID";

	/**
	 * i-mobile needs three separate keys: publisher id, mid and asid.
	 */
	public static final String JA_I_MOBILE_PUBLISHER_ID = "i-mobile_Publisher_ID";
	public static final String JA_I_MOBILE_MID = "i-mobile_mid";
	public static final String JA_I_MOBILE_ASID = "i-mobile_asid";
	
	public static final String PRISADEX_ID = "PRISADEX_ID";
	public static final String RHYTHM_ID = "RHYTHM_ID";
	public static final String GREYSTRIPE_ID = "GREYSTRIPE_ID";
}
