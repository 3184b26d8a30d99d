/*
 * Wraps an AdMarvel banner view as one ad source. getAdView builds the view and registers a
 * listener. It then initializes the AdMarvel SDK with whichever mediated network IDs AdManager
 * supplies, requests an ad and starts a 30-second timer. Listener callbacks and timeOut report to
 * the inherited adListener under SDKList.ADMARVEL_AD. The inherited timeOut and isDied flags keep
 * a late SDK result and the timer from both reporting. destroy uses the context saved by
 * getAdView, so getAdView must run first.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.manager.AdManager;
import cn.brirovia.ad.util.MenueLog;

import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelView;
import com.admarvel.android.ads.SDKAdNetwork;
import com.admarvel.android.ads.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdmarvelBridge extends MenueAdBridge {
	private AdMarvelView adMarvelView;
	private final String TAG="MenueAd";
	/**
	 * Saved by getAdView for destroy, which needs the same context to uninitialize the SDK. It
	 * stays null until getAdView runs.
	 */
	private Context context;
	
	public AdmarvelBridge(SDKBean sdkBean){
		super(sdkBean);
	}
	
	@Override
	public View getAdView(final Context context, final Map<String, String> targetParams) {
		this.context=context;
		try {
			adMarvelView = new AdMarvelView(context);
			adMarvelView.setEnableClickRedirect(true);
			adMarvelView.setDisableAnimation(false);
			adMarvelView.setListener(new AdMarvelView.AdMarvelViewListener() {

				@Override
				public void onReceiveAd(AdMarvelView arg0) {
					//多个SDK一次请求互不干扰处理
					if (!timeOut&&adListener!=null) {
						adListener.onReceiveAd(SDKList.ADMARVEL_AD);
						MenueLog.i(AdmarvelBridge.this.toString()+"onReceiveAd");
					}else {
						MenueLog.i(AdmarvelBridge.this.toString()+"onReceiveAd and timeOut");
					}
					// Setting isDied and cancelling the timer makes the !isDied guard in timeOut
					// skip a second, failure report after this success.
					isDied=true;
					timer.cancel();
				}

				@Override
				public void onFailedToReceiveAd(AdMarvelView arg0,
						int arg1, Utils.ErrorReason arg2) {
					// A failure that arrives after the timeout flag is set is only logged, so the
					// listener never hears about this request twice.
					if (!timeOut&&adListener!=null) {
						adListener.onFailedToReceiveAd(SDKList.ADMARVEL_AD);
						MenueLog.i(AdmarvelBridge.this.toString()+"onFailedToReceiveAd");
					}else {
						MenueLog.i(AdmarvelBridge.this.toString()+"onFailedToReceiveAd and timeOut");
					}
					isDied=true;
					timer.cancel();
					// destroy here also uninitializes the AdMarvel SDK, so a failed request tears
					// down the network setup rather than leaving it registered.
					destroy();
				}

				@Override
				public void onClickAd(AdMarvelView arg0, String arg1) {
					// Clicks are forwarded only while the timeout flag is unset. There is no
					// isDied check, so clicks after a successful load still reach the listener.
					if (!timeOut&&adListener!=null) {
						adListener.onClickAd(SDKList.ADMARVEL_AD);
					}
				}

				@Override
				public void onClose() {

				}

				@Override
				public void onExpand() {

				}

				@Override
				public void onRequestAd(AdMarvelView arg0) {
				}
			});
			adMarvelView.setEnableInAppBrowser(true);
			// A network is added only when AdManager returns a non-null ID for its key, so an app
			// that configures none initializes AdMarvel with an empty map. Each ID is fetched
			// twice: once for the null test and once for the value.
			Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>(); 
			if (AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context)!=null) {
				publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context));
			}
			if (AdManager.getpublisherId("GREYSTRIPE_ID", context)!=null) {
				publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getpublisherId("GREYSTRIPE_ID", context));
			}
			if (AdManager.getpublisherId("PRISADEX_ID", context)!=null) {
				publisherIds.put(SDKAdNetwork.PRISADEX, AdManager.getpublisherId("PRISADEX_ID", context));
			}
			if (AdManager.getpublisherId("MILLENNIAL_APP_ID", context)!=null) {
				publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getpublisherId("MILLENNIAL_APP_ID", context));
			}
			if (AdManager.getpublisherId("RHYTHM_ID", context)!=null) {
				publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getpublisherId("RHYTHM_ID", context));
			}
			AdMarvelView.initialize(context, publisherIds, new AdMarvelInitializeListener() {

				@Override
				public void onInitialized(SDKAdNetwork sdkadnetwork) {
					Log.i(TAG, "AdMarvel onInitialized");
				}
			});
			String partnerId = AdManager.getpublisherId("ADMARVEL_PARTNER_ID", context);
			String siteId = AdManager.getpublisherId("ADMARVEL_BANNER_SITE_ID", context);
			Map<String, String> requestParams = new HashMap<String, String>();
			// The request carries an empty parameter map, and targetParams is not used by this
			// bridge. partnerId and siteId come straight from AdManager and may be null when
			// unset.
			adMarvelView.requestNewAd(requestParams, partnerId, siteId);
		} catch (Exception e) {
			e.printStackTrace();
			// After any setup exception the caller gets a failure report. The method still starts
			// the timer below and returns this null as the view.
			adMarvelView = null;
			if(adListener!=null)adListener.onFailedToReceiveAd(SDKList.ADMARVEL_AD);
			destroy();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				postTimeOut();
			}
		};
		// Fires postTimeOut 30000 ms, or 30 seconds, after the request unless a receive or failure
		// callback cancels the timer first.
		timer.schedule(task, 30000);
		return adMarvelView;
	}

	@Override
	public View getCurrentView() {
		return adMarvelView;
	}

	@Override
	void timeOut() {
		// Reports a failure only if neither success nor failure has arrived yet. destroy then also
		// uninitializes the SDK.
		if(adListener!=null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.ADMARVEL_AD);
			destroy();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Rebuilds the same ID map as getAdView, so uninitialize receives the networks initialize
		// got, as long as AdManager returns the same values.
		Map<SDKAdNetwork, String> publisherIds = new HashMap<SDKAdNetwork, String>(); 
		if (AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context)!=null) {
			publisherIds.put(SDKAdNetwork.ADMOB, AdManager.getpublisherId("ADMOB_PUBLISHER_ID", context));
		}
		if (AdManager.getpublisherId("GREYSTRIPE_ID", context)!=null) {
			publisherIds.put(SDKAdNetwork.GREYSTRIPE, AdManager.getpublisherId("GREYSTRIPE_ID", context));
		}
		if (AdManager.getpublisherId("PRISADEX_ID", context)!=null) {
			publisherIds.put(SDKAdNetwork.PRISADEX, AdManager.getpublisherId("PRISADEX_ID", context));
		}
		if (AdManager.getpublisherId("MILLENNIAL_APP_ID", context)!=null) {
			publisherIds.put(SDKAdNetwork.MILLENNIAL, AdManager.getpublisherId("MILLENNIAL_APP_ID", context));
		}
		if (AdManager.getpublisherId("RHYTHM_ID", context)!=null) {
			publisherIds.put(SDKAdNetwork.RHYTHM, AdManager.getpublisherId("RHYTHM_ID", context));
		}
		AdMarvelView.uninitialize(context, publisherIds);
	}
}
