package cn.brirovia.ad.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.decode.AdHeaderDecode;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.http.HttpListener;
import cn.brirovia.ad.util.MenueLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告平台管理器: fetches the SDK list and the flush time once for the app, picks a network by
 * rate, and keeps the clicks that wait for an install.
 */
public class AdManager {

	public interface AdManagerListener {
		void initFinish();

		void initFailed();
	}

	/**
	 * The network SDK class each code needs; a code whose class cannot be loaded is left out of
	 * the list.
	 */
	private static final String[] SDK_CLASSES = { "com.google.ads.AdView",
			"com.mopub.mobileads.MoPubView", "com.mobclix.android.sdk.MobclixMMABannerXLAdView",
			"com.admarvel.android.ads.AdMarvelView", "com.millennialmedia.android.MMAdView",
			"jp.co.cyberagent.AMoAdView", "jp.Adlantis.Android.AdlantisView",
			"jp.co.imobile.android.AdView" };

	/**
	 * Codes of networks whose SDK class is missing; filled once at class load and handed to the
	 * header decoder.
	 */
	private static ArrayList<Integer> invalidSDK = new ArrayList<Integer>();

	private static ArrayList<SDKBean> sdkList = new ArrayList<SDKBean>();

	private static int flushTime;

	/** The application the list was fetched for; null until a fetch succeeds. */
	private static Context headApplication;

	/**
	 * One pending click per package: a later click on the same package replaces the earlier one.
	 */
	private static HashMap<String, CVRAction> cvrActions = new HashMap<String, CVRAction>();

	static {
		for (int i = 0; i < SDK_CLASSES.length; i++) {
			try {
				Class.forName(SDK_CLASSES[i]);
			} catch (Throwable e) {
				// Codes count up from SDKList.ADMOB_AD in array order, so a class must sit at its
				// code's position.
				invalidSDK.add(SDKList.ADMOB_AD + i);
			}
		}
	}

	private Context context;

	private AdManagerListener listener;

	private Random random = new Random();

	private AdManager(Context context, AdManagerListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static AdManager getAdManager(Context context, AdManagerListener listener) {
		return new AdManager(context, listener);
	}

	/**
	 * Asks the server for the SDK list and flush time, unless this app has them already, then
	 * tells the listener.
	 */
	public void getHeadFile() {
		// This is an identity check against the application context. Once a fetch succeeds, every
		// later manager in the app gets initFinish at once, on the caller's thread.
		if (headApplication == context.getApplicationContext()) {
			listener.initFinish();
			return;
		}
		String language = context.getResources().getConfiguration().locale.getLanguage();
		if (language == null || language.length() == 0) {
			language = "en";
		}
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("language", language);
			jsonParam.put("version", "2");
			// A missing meta-data key gives null, and org.json drops a key put with null, so the
			// body then has no appId.
			jsonParam.put("appId", getpublisherId("HOUSE_AD_APP_ID", context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "http://ads.adserver.example/bbmf/application_headFile.action";
		// The listener is called on this new thread, not the caller's, so initFinish and
		// initFailed arrive off the main thread after a fetch.
		new Thread(new HttpHandler(url, jsonParam.toString(), new HttpListener() {
			@Override
			public void startHttpConnection() {
			}

			@Override
			public void finishHttpConnection(byte[] result) {
				// The decoder fills the shared static sdkList and leaves out the codes in
				// invalidSDK.
				AdHeaderDecode decode = new AdHeaderDecode(sdkList, invalidSDK);
				boolean success = false;
				try {
					success = decode.decodeData(result);
				} catch (Exception e) {
					MenueLog.e("Decode header failed " + e);
				}
				if (!success) {
					listener.initFailed();
					return;
				}
				flushTime = decode.getFlushTime();
				// This is set only after a good decode, so a failed fetch is tried again by the
				// next getHeadFile.
				headApplication = context.getApplicationContext();
				listener.initFinish();
			}

			@Override
			public void errorHttpConnection(Exception e) {
				MenueLog.e("Get header failed " + e);
				listener.initFailed();
			}
		})).start();
	}

	/**
	 * Picks a network with a chance of its rate against the sum of all rates.
	 */
	public SDKBean randomSDK() {
		int total = 0;
		for (SDKBean bean : sdkList) {
			total += bean.getSdkRate();
		}
		// An empty list, or rates that are all zero.
		if (total <= 0) {
			return SDKList.defaultAdBean;
		}
		// Worked example: rates 30 and 70 give a total of 100. A pick of 0..29 takes the first,
		// 30..99 the second. A rate of 0 is never picked.
		int pick = random.nextInt(total);
		for (SDKBean bean : sdkList) {
			pick -= bean.getSdkRate();
			if (pick < 0) {
				return bean;
			}
		}
		return SDKList.defaultAdBean;
	}

	public int getFlushTime() {
		return flushTime;
	}

	/**
	 * This is the live shared list, not a copy, so changes reach every manager.
	 */
	public ArrayList<SDKBean> getSdkList() {
		return sdkList;
	}

	public boolean isHaveSimultaneousList() {
		return !getSimultaneousList().isEmpty();
	}

	/**
	 * Built fresh on each call; isHaveSimultaneousList builds it too, just to test for emptiness.
	 */
	public ArrayList<SDKBean> getSimultaneousList() {
		ArrayList<SDKBean> simultaneousList = new ArrayList<SDKBean>();
		for (SDKBean bean : sdkList) {
			if (bean.isSimultaneous()) {
				simultaneousList.add(bean);
			}
		}
		return simultaneousList;
	}

	/**
	 * The application's meta-data value for key as text, or null when it has none.
	 */
	public static String getpublisherId(String key, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null || metaData.get(key) == null) {
				return null;
			}
			// Any meta-data type is turned to text, so a numeric value comes back as its decimal
			// digits.
			return String.valueOf(metaData.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * All three methods lock the class, so the map is never read and written at the same time.
	 */
	public static synchronized void addCVR(CVRAction cVRAction) {
		cvrActions.put(cVRAction.getPackageName(), cVRAction);
	}

	public static synchronized CVRAction getCVRAction(String packageName) {
		return cvrActions.get(packageName);
	}

	public static synchronized void destroyCVR(String packageName) {
		cvrActions.remove(packageName);
	}
}
