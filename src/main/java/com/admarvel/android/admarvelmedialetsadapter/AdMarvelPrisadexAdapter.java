/*
 * loadAd copies appid, adid and slotname from the ad XML onto the AdMarvelAd. The request methods
 * then get the AdManager for that app id and build a banner or interstitial view, each wired to
 * one shared InternalPrisadexListener that routes results by slot type. An interstitial is
 * reported as received as soon as its view exists, and it only loads when displayInterstitial
 * calls prepare. initialize, uninitialize, pause and resume each find the PRISADEX entry, take its
 * app id, and drive the manager. Initialization completes later through onServiceConnected.
 */
package com.admarvel.android.admarvelmedialetsadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.prisadex.advertising.AdManager;
import com.prisadex.advertising.AdView;
import com.prisadex.advertising.BannerAdView;
import com.prisadex.advertising.InterstitialAdView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

/**
 * Passes AdMarvel requests to the Prisadex AdManager. It also listens for the service connection
 * so it can report that initialization is done.
 */
public class AdMarvelPrisadexAdapter extends AdMarvelAdapter implements
		AdManager.ServiceListener {

	/**
	 * Set by requestNewAd and read by the inner listener's banner callbacks.
	 */
	private AdMarvelAdapterListener adMarvelAdapterListener;
	private InternalPrisadexListener internalPrisadexListener = new InternalPrisadexListener();
	/**
	 * Overwritten by both request methods, so callbacks report against the latest request's ad.
	 */
	private AdMarvelAd adMarvelAd;
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	/**
	 * The weak reference alone would not keep the view alive until displayInterstitial, so
	 * interstitialAdView holds it too.
	 */
	private WeakReference<InterstitialAdView> interstitialAdViewReference;
	private InterstitialAdView interstitialAdView;
	/**
	 * Kept from initialize so that onServiceConnected, which arrives later, can report completion.
	 * A later initialize call replaces it.
	 */
	private AdMarvelInitializeListener listener;

	@Override
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected String getAdnetworkSDKVersionInfo() {
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; "
				+ "version: N/A" + "; " + "date: N/A";
	}

	@Override
	protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd,
			AdMarvelXMLReader xmlReader) {

		AdMarvelXMLElement adXMLElement = xmlReader.getParsedXMLData();
		// Set on every ad, including ones marked as errors below.
		adMarvelAd.setMustBeVisible(true);

		// A missing or empty appid turns the ad into an error with code 306. adid and slotname are
		// optional and stay unset when absent or empty.
		String appid = (String) adXMLElement.getAttributes().get("appid");
		if (appid != null && appid.length() > 0) {
			adMarvelAd.setAppId(appid);
		} else {
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK prisadex appid");
		}

		String adid = (String) adXMLElement.getAttributes().get("adid");
		if (adid != null && adid.length() > 0) {
			adMarvelAd.setAdId(adid);
		}
		
		String slotname = (String) adXMLElement.getAttributes().get("slotname");
		if (slotname != null && slotname.length() > 0) {
			adMarvelAd.setSlotName(slotname);
		}

		return adMarvelAd;
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener,
			Context context, AdMarvelAd adMarvelAd, Map<String, String> targettingParams, int backgroundColor, int textFontColor) {
		
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		BannerAdView bannerAdView = null;

		// Uses the app id set in loadAd and the same fixed version "1.0" that initialize passes.
		AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(),
				"1.0");
		if (mAdManager != null) {
			// The context is cast to Activity, so a non-Activity context throws here before any
			// listener is called.
			mAdManager.setCurrentActivity((Activity) context);
			bannerAdView = new BannerAdView(context);
			bannerAdView.setAdListener(internalPrisadexListener);
			
			if (adMarvelAd.getSlotName() != null && adMarvelAd.getSlotName().length() > 0) {
				bannerAdView.setSlotName(adMarvelAd.getSlotName());
			}
			
			// The banner is sized 320 by 50. prepare then loads it, using the ad id when loadAd
			// found one, and the result arrives through internalPrisadexListener.
			bannerAdView.setWidth(320);
			bannerAdView.setHeight(50);
			if (adMarvelAd.getAdId() != null && adMarvelAd.getAdId().length() > 0) {
				bannerAdView.prepare(adMarvelAd.getAdId());
			} else {
				bannerAdView.prepare();
			}
		} else {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(
						205,
						Utils.getErrorReason(205),
						this.adMarvelAd);
			}

		}

		// null when no AdManager was returned, and in that case the failure has already been
		// reported.
		return bannerAdView;
	}

	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			Context context, AdMarvelAd adMarvelAd, Map<String, String> targetParams, int backgroundColor, int textFontColor) {
		
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;
		

		AdManager mAdManager = AdManager.getInstance(adMarvelAd.getAppId(),
				"1.0");
		if (mAdManager != null) {
			mAdManager.setCurrentActivity((Activity) context);
			InterstitialAdView interstitialAdView = new InterstitialAdView(
					context);
			
			if (adMarvelAd.getSlotName() != null && adMarvelAd.getSlotName().length() > 0) {
				interstitialAdView.setSlotName(adMarvelAd.getSlotName());
			}
			interstitialAdView.setAdListener(internalPrisadexListener);
			interstitialAdViewReference = new WeakReference<InterstitialAdView>(
					interstitialAdView);
			this.interstitialAdView = interstitialAdView;
			// Reported as received before anything loads. The real load, and any no-ads failure
			// for slot type 2, happen after displayInterstitial calls prepare.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onReceiveInterstitialAd(SDKAdNetwork.PRISADEX,
								adMarvelAd.getAdId(), adMarvelAd);
			}
		} else {
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onFailedToReceiveInterstitialAd(
								SDKAdNetwork.PRISADEX,
								adMarvelAd.getAdId(),
								205,
								Utils.getErrorReason(205),
								this.adMarvelAd);
			}
		}

	}

	@Override
	protected void initialize(Context context,
			Map<SDKAdNetwork, String> publisherIds,
			AdMarvelInitializeListener listener) {
		// Saved before the loop, so a later onServiceConnected can report even if this loop
		// throws.
		this.listener = listener;
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator iter = publisherIds.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<SDKAdNetwork, String> mEntry = (Map.Entry<SDKAdNetwork, String>) iter
							.next();

					if (mEntry.getKey().equals(SDKAdNetwork.PRISADEX)) {
						// the app id is the part before the first '|'
						String appId = mEntry.getValue().split("\\|")[0];
						String appVersion = "1.0";

						AdManager mAdManager = AdManager.getInstance(appId,
								appVersion);
						
						// The adapter registers itself so that completion is reported
						// asynchronously from onServiceConnected rather than inside this loop.
						mAdManager.setServiceListener(this);
						mAdManager.start((Activity)context);
						Log.e("admarvel", "Initializing Prisadex: appName: " + appId + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

	/**
	 * Routes Prisadex view callbacks by slot type: type 1 goes to the banner listener and type 2
	 * to the interstitial listener.
	 */
	private class InternalPrisadexListener implements AdView.AdListener {

		@Override
		public void onAdVisible(AdView adView) {
			// A slot type 1 view reports receipt here and again in onFinishedLoadingView if both
			// callbacks fire.
			if (adView.getSlotType() == 1) {
				if (adMarvelAdapterListener != null) {
					adMarvelAdapterListener.onReceiveAd(adMarvelAd);
				}
			}

		}

		@Override
		public void onFinishedLoadingView(AdView adView) {
			if (adView.getSlotType() == 1) {
				if (adMarvelAdapterListener != null) {
					adMarvelAdapterListener.onReceiveAd(adMarvelAd);
				}
			}
		}

		@Override
		public void onInterstitialDismissed(AdView arg0) {
			// Sends close to the interstitial listener for any dismissed view, whatever its slot
			// type.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onCloseInterstitialAd();
			}

		}

		@Override
		public void onNoAdsAvailable(AdView adView) {
			// Views with slot types other than 1 and 2 get no failure callback.
			if (adView.getSlotType() == 1) {
				if (adMarvelAdapterListener != null) {
					adMarvelAdapterListener.onFailedToReceiveAd(
							205,
							Utils.getErrorReason(205),
							adMarvelAd);
				}
			}
			if (adView.getSlotType() == 2) {
				if (adMarvelInterstitialAdapterListener != null) {
					adMarvelInterstitialAdapterListener
							.onFailedToReceiveInterstitialAd(
									SDKAdNetwork.PRISADEX,
									adMarvelAd.getAdId(),
									205,
									Utils.getErrorReason(205),
									adMarvelAd);
				}

			}

		}

	}

	@Override
	protected void uninitialize(Context context,
			Map<SDKAdNetwork, String> publisherIds) {
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator iter = publisherIds.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<SDKAdNetwork, String> mEntry = (Map.Entry<SDKAdNetwork, String>) iter
							.next();

					if (mEntry.getKey().equals(SDKAdNetwork.PRISADEX)) {
						// Takes the app id the same way initialize does, so stop reaches the
						// manager that was started.
						String appId = mEntry.getValue().split("\\|")[0];
						String appVersion = "1.0";

						AdManager mAdManager = AdManager.getInstance(appId,
								appVersion);
						mAdManager.stop((Activity)context);
						Log.e("admarvel", "UnInitializing Prisadex: appName: " + appId + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

	@Override
	protected void displayInterstitial(Context context, String publisherid) {
		try {
			if (interstitialAdViewReference != null) {
				// The strong field keeps the view from the latest interstitial request reachable,
				// so get returns it. Before any request the reference is null and nothing happens.
				InterstitialAdView interstitialAdView = interstitialAdViewReference
						.get();
				if (interstitialAdView != null) {
					// A non-empty publisherid goes to prepare(String), the overload requestNewAd
					// feeds the ad id. Otherwise the no-argument prepare is used.
					if (publisherid != null && publisherid.length() > 0) {
						interstitialAdView.prepare(publisherid);
					} else {
						interstitialAdView.prepare();
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}

	}

	@Override
	public void onServiceConnected() {
		Log.e("admarvel", "Prisadex: Service Connected");
		if (listener != null) {
			listener.onInitialized(SDKAdNetwork.PRISADEX);
		}
	}

	@Override
	protected void cleanupView(View view) {
		// Only a BannerAdView is dismissed. null and other views are ignored, and errors from
		// dismiss are logged.
		if (view != null) {
			if (view instanceof BannerAdView) {
				try {
					BannerAdView bannerAdView = (BannerAdView) view;
					bannerAdView.dismiss();
					Log.e("admarvel", "Prisadex: Flush BannerAdView");
				} catch (Exception e) {
					Log.e("admarvel",Log.getStackTraceString(e));
				}
			}
		}

	}

	@Override
	protected void resume(Context context,
			Map<SDKAdNetwork, String> publisherIds) {
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator iter = publisherIds.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<SDKAdNetwork, String> mEntry = (Map.Entry<SDKAdNetwork, String>) iter
							.next();

					if (mEntry.getKey().equals(SDKAdNetwork.PRISADEX)) {
						String appId = mEntry.getValue().split("\\|")[0];
						String appVersion = "1.0";

						AdManager mAdManager = AdManager.getInstance(appId,
								appVersion);
						// resume takes the Activity, so context must be one, or the cast throws
						// and the error is logged.
						mAdManager.resume((Activity)context);
						Log.e("admarvel", "UnInitializing Prisadex: appName: " + appId + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

	@Override
	protected void pause(Context context, Map<SDKAdNetwork, String> publisherIds) {
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator iter = publisherIds.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<SDKAdNetwork, String> mEntry = (Map.Entry<SDKAdNetwork, String>) iter
							.next();

					if (mEntry.getKey().equals(SDKAdNetwork.PRISADEX)) {
						String appId = mEntry.getValue().split("\\|")[0];
						String appVersion = "1.0";

						AdManager mAdManager = AdManager.getInstance(appId,
								appVersion);
						// pause takes no Activity, so context is not cast on this path.
						mAdManager.pause();
						Log.e("admarvel", "UnInitializing Prisadex: appName: " + appId + "; appVersion: " + appVersion);
					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

}
