/*
 * Connects AdMarvel ad requests to the Greystripe SDK. loadAd copies the pubid and test attributes
 * from the ad XML onto the AdMarvelAd. Both request methods then get the shared GSSDK and create
 * it with that pub id only when none exists yet. Banner results arrive later through the inner
 * listener, which reads the listener and ad fields saved by the latest requestNewAd call.
 * Interstitials are reported as received at once when the SDK has an ad ready, and
 * displayInterstitial shows that ad afterwards.
 */
package com.admarvel.android.admarvelgreystripeadapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

import java.util.Iterator;
import java.util.Map;

public class AdMarvelGreystripeAdapter extends AdMarvelAdapter {

	/**
	 * Set on each requestNewAd call and read by InternalGreystripeListener, so banner callbacks go
	 * to the most recent requester.
	 */
	private AdMarvelAdapterListener adMarvelAdapterListener;
	/**
	 * Both request methods overwrite this field, and banner callbacks report against whatever ad
	 * it holds when they fire.
	 */
	private AdMarvelAd adMarvelAd;
	/**
	 * One listener instance is shared by every BannerView this adapter creates.
	 */
	private InternalGreystripeListener internalGreystripeListener = new InternalGreystripeListener();
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;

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

		// A missing or empty pubid marks the ad as an error with code 306 instead of throwing. The
		// pub id is needed later as the argument to GSSDK.initialize.
		String pubid = (String) adXMLElement.getAttributes().get("pubid");
		if (pubid != null && pubid.length() > 0) {
			adMarvelAd.setPubId(pubid);
		} else {
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK publisher id");
		}

		String test = (String) adXMLElement.getAttributes().get("test");
		// Only a case-insensitive "true" turns test mode on. A missing value, or any other value
		// such as "yes", sets it off.
		if (test != null && test.equalsIgnoreCase("true")) {
			adMarvelAd.setTest(true);
		} else {
			adMarvelAd.setTest(false);
		}

		return adMarvelAd;
	}

	@Override
	protected View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener,
			Context context, AdMarvelAd adMarvelAd, Map<String, String> targettingParams, int backgroundColor, int textFontColor) {
		
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		BannerView bannerView = null;

		// The shared SDK is reused. It is initialized with this ad's pub id only when no instance
		// exists yet. An exception leaves gssdk null, which is reported as a failure.
		GSSDK gssdk = GSSDK.getSharedInstance();
		if (gssdk == null) {
			try {
				gssdk = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {

			}
		}

		// Failed initialization and an SDK with no ready ad are both reported with code 205, and
		// the method then returns null as the view.
		if (gssdk == null) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205,
						Utils.getErrorReason(205), this.adMarvelAd);
			}
		} else if (!gssdk.isAdReady()) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onFailedToReceiveAd(205,
						Utils.getErrorReason(205), this.adMarvelAd);
			}
		} else {
			// The banner is fixed at 320 by 48. refresh starts the load, and the outcome arrives
			// later through internalGreystripeListener.
			bannerView = new BannerView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(320, 48);
			bannerView.setLayoutParams(layoutParams);
			bannerView.addListener(internalGreystripeListener);
			bannerView.refresh();
		}

		return bannerView;
	}

	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			Context context, AdMarvelAd adMarvelAd, Map<String, String> targetParams, int backgroundColor, int textFontColor) {
		
		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;

		// Uses the same shared-instance lookup and lazy initialization as requestNewAd.
		GSSDK gssdk = GSSDK.getSharedInstance();
		if (gssdk == null) {
			try {
				gssdk = GSSDK.initialize(context, adMarvelAd.getPubId());
			} catch (Exception e) {

			}
		}

		if (gssdk == null) {
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE,
								adMarvelAd.getPubId(), 205,
								Utils.getErrorReason(205),
								this.adMarvelAd);
			}
		} else if (!gssdk.isAdReady()) {
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onFailedToReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE,
								adMarvelAd.getPubId(), 205,
								Utils.getErrorReason(205),
								this.adMarvelAd);
			}
		} else {
			// Nothing is loaded here. A ready SDK ad is reported as received straight away and is
			// shown later by displayInterstitial.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener
						.onReceiveInterstitialAd(SDKAdNetwork.GREYSTRIPE,
								adMarvelAd.getPubId(), this.adMarvelAd);
			}
		}

	}

	@Override
	protected void initialize(Context context,
			Map<SDKAdNetwork, String> publisherIds,
			AdMarvelInitializeListener listener) {
		// The try wraps the whole loop, so an exception from GSSDK.initialize is logged and the
		// remaining entries are skipped.
		try {
			if (publisherIds != null && publisherIds.size() > 0) {
				Iterator iter = publisherIds.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<SDKAdNetwork, String> mEntry = (Map.Entry<SDKAdNetwork, String>) iter
							.next();

					// onInitialized fires for the GREYSTRIPE entry even when a shared SDK already
					// existed and initialize was not called.
					if (mEntry.getKey().equals(SDKAdNetwork.GREYSTRIPE)) {
						String publisherid = mEntry.getValue();

						GSSDK gssdk = GSSDK.getSharedInstance();
						if (gssdk == null) {
							gssdk = GSSDK.initialize(context, publisherid);
						}
						if (listener != null) {
							listener.onInitialized(SDKAdNetwork.GREYSTRIPE);
						}

					}
				}
			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

	/**
	 * Forwards Greystripe banner callbacks using the adapter's current listener and ad fields.
	 */
	private class InternalGreystripeListener implements BannerListener {

		@Override
		public void onFailedToReceiveAd(BannerView arg0) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener
						.onFailedToReceiveAd(205,
								Utils.getErrorReason(205),
								adMarvelAd);
			}

		}

		@Override
		public void onReceivedAd(BannerView arg0) {
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}

		}

	}

	/**
	 * This hook, cleanupView, resume and pause take no action for Greystripe.
	 */
	@Override
	protected void uninitialize(Context context,
			Map<SDKAdNetwork, String> publisherIds) {
	}

	@Override
	protected void cleanupView(View view) {
	}

	@Override
	protected void displayInterstitial(Context context, String publisherid) {
		try {

			// The ad is shown only when the shared SDK exists, has an ad ready, and context is an
			// Activity. Otherwise nothing happens and no callback is made.
			GSSDK gssdk = GSSDK.getSharedInstance();
			if (gssdk != null) {
				if (gssdk.isAdReady()) {
					if (context instanceof Activity) {
						gssdk.displayAd((Activity) context);
					}
				}

			}
		} catch (Exception e) {
			Log.e("admarvel",Log.getStackTraceString(e));
		}
	}

	@Override
	protected void resume(Context context,
			Map<SDKAdNetwork, String> publisherIds) {
		
	}

	@Override
	protected void pause(Context context, Map<SDKAdNetwork, String> publisherIds) {
		
	}

}
