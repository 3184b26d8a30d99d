// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * One manager per app id and version; the last one asked for is the current one. It logs what it
 * is told and does, under the tag "Prisadex".
 */
public class AdManager {
	static final String TAG = "Prisadex";

	public interface ServiceListener {
		void onServiceConnected();
	}

	/** The ad service the manager connects to, for one app. */
	static class AdService {
		private final String applicationId;
		private final String applicationVersion;

		AdService(String applicationId, String applicationVersion) {
			this.applicationId = applicationId;
			this.applicationVersion = applicationVersion;
		}

		String getApplicationId() {
			return applicationId;
		}

		String getApplicationVersion() {
			return applicationVersion;
		}
	}

	private static final Map<String, AdManager> managers = new HashMap<String, AdManager>();
	private static AdManager current;

	final AdService mService;
	Context context;
	private ServiceListener serviceListener;

	private AdManager(String appId, String appVersion) {
		mService = new AdService(appId, appVersion);
	}

	public static synchronized AdManager getInstance() {
		return current;
	}

	/** Null for a missing app id. */
	public static synchronized AdManager getInstance(String appId, String appVersion) {
		if (appId == null || appId.length() == 0) {
			return null;
		}
		String key = appId + "|" + appVersion;
		if (!managers.containsKey(key)) {
			managers.put(key, new AdManager(appId, appVersion));
		}
		current = managers.get(key);
		return current;
	}

	/** 1: no network, 2: an error, 3: the ads are retrieved. */
	public void sendMessage(int what, String text) {
		Log.i(TAG, "message " + what + (text == null ? "" : ": " + text));
	}

	public void setCurrentActivity(Activity activity) {
		context = activity;
	}

	public void setServiceListener(ServiceListener listener) {
		serviceListener = listener;
	}

	/** Connects the ad service; the listener hears of it on the main looper. */
	public void start(Activity activity) {
		context = activity;
		Log.i(TAG, "start " + mService.getApplicationId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (serviceListener != null) {
					serviceListener.onServiceConnected();
				}
			}
		});
	}

	public void stop(Activity activity) {
		Log.i(TAG, "stop " + mService.getApplicationId());
	}

	public void pause() {
		Log.i(TAG, "pause " + mService.getApplicationId());
	}

	public void resume(Activity activity) {
		context = activity;
		Log.i(TAG, "resume " + mService.getApplicationId());
	}
}
