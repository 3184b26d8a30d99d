/*
 * Bridges the mediation framework's adapter contract to the ad network's display SDK. loadAd
 * copies the pubid, targetting and test attributes from the parsed response XML into the
 * AdMarvelAd. Later, requestNewAd and requestIntersitialNewAd write that id, the test flag and an
 * optional gender into the SDK's static AdParameters before they start a request. The two inner
 * listeners turn SDK outcomes into success or failure callbacks on the framework listener stored
 * by the latest request. An interstitial is shown only when displayInterstitial runs after a
 * request has created interstitialAdView.
 */
package com.admarvel.android.admarvelrhythmadapter;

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
import com.qualara.sdk.AdParameters;
import com.qualara.sdk.NoAdReason;
import com.qualara.sdk.display.AdEventListener;
import com.qualara.sdk.display.AdView;
import com.qualara.sdk.display.InterstitialAdView;

import java.util.Map;

public class AdMarvelRhythmAdapter extends AdMarvelAdapter {

	/**
	 * Both request methods overwrite this, so the listeners report against the ad from the most
	 * recent request of either kind.
	 */
	private AdMarvelAd adMarvelAd;
	private AdMarvelAdapterListener adMarvelAdapterListener;
	/**
	 * One instance serves every banner; it reads the adapter's fields when a callback arrives, not
	 * when the banner was created.
	 */
	private InternalRhythmBannerListener internalRhythmBannerListener = new InternalRhythmBannerListener();
	private InternalRhythmInterstitialListener internalRhythmInterstitialListener = new InternalRhythmInterstitialListener();
	private AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener;
	/**
	 * Stays null until the first interstitial request, and displayInterstitial checks for that.
	 */
	private InterstitialAdView interstitialAdView; 
	@Override
	protected AdMarvelAd loadAd(AdMarvelAd adMarvelAd,
			AdMarvelXMLReader adMarvelXMLReader) {

		AdMarvelXMLElement parsedXMLData = adMarvelXMLReader.getParsedXMLData();

		/*
		 * AdMarvel: Check if SDK publishers Id is valid. If not set the adMarvelAd.setAdtype() to ERROR. Otherwise set the publisherId to adMarvelAd
		 */
		String pubid = (String) parsedXMLData.getAttributes().get("pubid");
		// A null or empty pubid marks the ad as an error with code 306, but the method keeps
		// parsing and still returns the ad.
		if (pubid != null && pubid.length() > 0) {
			adMarvelAd.setPubId(pubid);
		} else {
			adMarvelAd.setAdType(AdMarvelAd.AdType.ERROR);
			adMarvelAd.setErrorCode(306);
			adMarvelAd.setErrorReason("Missing SDK publisher id");
		}
		
		/*
		 * AdMarvel: Check targetting. 
		 */

		String targetting = (String) parsedXMLData.getAttributes().get("targetting");
		// When targetting is missing, the creative type is left as it was; requestIntersitialNewAd
		// passes it to setTargeting only when it is non-null.
		if (targetting != null && targetting.length() > 0) {
			adMarvelAd.setCreativeType(targetting);
		}


		String test = (String) parsedXMLData.getAttributes().get("test");

		// Any value other than a case-insensitive "true" turns test mode off, and so does a
		// missing attribute.
		if (test != null && test.equalsIgnoreCase("true")) {
			adMarvelAd.setTest(true);
		} else {
			adMarvelAd.setTest(false);
		}

		return adMarvelAd;
	}

	@Override
	public View requestNewAd(AdMarvelAdapterListener adMarvelAdapterListener, Context context,
			AdMarvelAd adMarvelAd, Map<String, String> targettingParams , int backgroundColor,int textFontColor) {
		
		this.adMarvelAdapterListener = adMarvelAdapterListener;
		this.adMarvelAd = adMarvelAd;
		
		// These are static setters, so the id and test flag are in place before the view is built
		// and its request starts.
		AdParameters.setAppId(adMarvelAd.getPubId());
		AdParameters.setTestMode(adMarvelAd.isTest());
		/*
		 * AdMarvel: Parse the targetting parameters and pass it to the SDK parameters
		 */
		if (targettingParams != null){
			// Setting the Gender
			String userGender = targettingParams.get("GENDER");

			// Only the first letter counts: "Male" or "m" maps to male and "F" maps to female. Any
			// other value, or a missing GENDER key, makes no gender call here.
			if (userGender != null && userGender.length() > 0) {
				if (userGender.toLowerCase().startsWith("m")) {
					AdParameters.setGender(AdParameters.Gender.male);
				} else if (userGender.toLowerCase().startsWith("f")) {
					AdParameters.setGender(AdParameters.Gender.female);
				}
			}
		}

		AdView rhythmBanner = new AdView(context);
		rhythmBanner.setBackgroundColor(backgroundColor);
		// Full width and content height suit a LinearLayout parent.
		rhythmBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rhythmBanner.setAdEventListener(internalRhythmBannerListener);

		// The view is returned as soon as the request starts; the result arrives later through
		// internalRhythmBannerListener.
		rhythmBanner.requestNewAd();

		return rhythmBanner;

	}

	@Override
	protected void requestIntersitialNewAd(
			AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener,
			Context context, AdMarvelAd adMarvelAd,
			Map<String, String> targetParams, int backgroundColor, int textFontColor) {

		this.adMarvelInterstitialAdapterListener = adMarvelInterstitialAdapterListener;
		this.adMarvelAd = adMarvelAd;

		AdParameters.setAppId(adMarvelAd.getPubId());
		AdParameters.setTestMode(adMarvelAd.isTest());
		/*
		 * Parse the targetting parameters and pass it to the SDK parameters
		 */
		if (targetParams != null){
			// Setting the Gender
			String userGender = targetParams.get("GENDER");

			if (userGender != null && userGender.length() > 0) {
				if (userGender.toLowerCase().startsWith("m")) {
					AdParameters.setGender(AdParameters.Gender.male);
				} else if (userGender.toLowerCase().startsWith("f")) {
					AdParameters.setGender(AdParameters.Gender.female);
				}
			}
		}

		/*
		 * AdMarvel: Request the rhythm interstitial
		 */

		interstitialAdView = new InterstitialAdView(context);

		if (adMarvelAd.getCreativeType() != null) {
			interstitialAdView.setTargeting(adMarvelAd.getCreativeType());
		}

		interstitialAdView.setAdEventListener(internalRhythmInterstitialListener);
		// Nothing is returned; readiness arrives through onAdReady, and showing waits for
		// displayInterstitial.
		interstitialAdView.requestNewAd();

	}


	@Override
	protected String getAdnetworkSDKVersionInfo() {

		// With ADAPTER_VERSION "2.1.8" this reads "admarvel_version: 2.1.8; " followed by the
		// SDK's version text and " date: N/A".
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; " + AdParameters.getVersion() + " date: N/A";
	}

	@Override
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	@Override
	protected void initialize(Context context, Map<SDKAdNetwork,String> sdkAdNetworkExtraInfo, AdMarvelInitializeListener adMarvelInitializeListener) {
		try {
			// A null or empty map returns without notifying the listener.
			if (sdkAdNetworkExtraInfo == null || sdkAdNetworkExtraInfo.size() <= 0) {
				return;
			}
			
			for (Map.Entry<SDKAdNetwork, String> entry : sdkAdNetworkExtraInfo.entrySet()) {
				// Only a RHYTHM key triggers onInitialized, and since map keys are unique it fires
				// at most once; other networks are ignored.
				if (entry.getKey().equals(SDKAdNetwork.RHYTHM)) {
					if (adMarvelInitializeListener != null)
						adMarvelInitializeListener.onInitialized(SDKAdNetwork.RHYTHM);
				}
			}
		} catch (Exception exception) {
			// Any exception, such as a null key reaching equals, is logged instead of reaching the
			// caller.
			Log.e("admarvel", Log.getStackTraceString(exception));
		}

	}

	@Override
	protected void uninitialize(Context context,Map<SDKAdNetwork, String> publisherids) {

	}

	@Override
	protected void resume(Context context,Map<SDKAdNetwork, String> publisherids) {

	}

	@Override
	protected void pause(Context context,Map<SDKAdNetwork, String> publisherids) {

	}

	@Override
	protected void cleanupView(View adNetworkView) {

	}
	

	@Override
	protected void displayInterstitial(Context arg0, String arg1) {
		
		if (interstitialAdView != null) {
			// If no interstitial was requested, this does nothing; it does not check whether
			// onAdReady has fired.
			interstitialAdView.showAsTakeover();
		}
		
	}

	private class InternalRhythmBannerListener implements AdEventListener<AdView>{

		@Override
		public void onAdReceived(AdView arg0) {
			// Banners count as received on onAdReceived, while interstitials wait for onAdReady.
			if (adMarvelAdapterListener != null) {
				adMarvelAdapterListener.onReceiveAd(adMarvelAd);
			}
		}

		@Override
		public void onWillRequestAd(AdView arg0) {
			
		}

		@Override
		public void onAdReady(AdView arg0) {
			
		}

		@Override
		public void onNoAdReceived(AdView arg0, NoAdReason reason) {
			if (adMarvelAdapterListener != null) {
				// The SDK's NoAdReason is dropped, so every failure becomes code 205 with the
				// framework's text for that code.
				adMarvelAdapterListener.onFailedToReceiveAd(205, Utils.getErrorReason(205), adMarvelAd);
			}
		}

	}

	private class InternalRhythmInterstitialListener implements AdEventListener<InterstitialAdView>{

		@Override
		public void onAdReceived(InterstitialAdView arg0) {
			
		}

		@Override
		public void onWillRequestAd(InterstitialAdView arg0) {
			
		}

		@Override
		public void onAdReady(InterstitialAdView arg0) {
			// The framework hears of the interstitial only once the SDK reports it ready to show.
			if (adMarvelInterstitialAdapterListener != null) {
				adMarvelInterstitialAdapterListener.onReceiveInterstitialAd(SDKAdNetwork.RHYTHM,adMarvelAd.getPubId(),adMarvelAd);
			}
			
		}

		@Override
		public void onNoAdReceived(InterstitialAdView arg0, NoAdReason arg1) {
			if (adMarvelInterstitialAdapterListener != null) {
				// Uses the same fixed code 205 as banners, tagged with the network and the stored
				// pub id.
				adMarvelInterstitialAdapterListener.onFailedToReceiveInterstitialAd(SDKAdNetwork.RHYTHM,adMarvelAd.getPubId(),205, Utils.getErrorReason(205), adMarvelAd);
			}
		}
		
	}

}
