/*
 * Adapts an MMAdView to the bridge contract. getAdView builds the view from the apId target
 * parameter, forwards the view's success and failure callbacks, and starts a 30-second Timer. Each
 * result callback reports only if the bridge has not timed out and a listener is set, then sets
 * isDied and cancels the timer. If the timer fires first, timeOut reports a failure on the main
 * thread and destroys the bridge, so later callbacks are only logged.
 */
package cn.brirovia.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MillennialBridge extends MenueAdBridge{
	private MMAdView mmAdview;
	public MillennialBridge(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context, Map<String, String> targetParams) {
		// Null when targetParams has no apId entry; the value is passed to MMAdView unchanged.
		String apId = targetParams.get("apId");
		Hashtable<String, String> map = new Hashtable<String, String>();
		// The context is cast to Activity, so any other Context throws ClassCastException here.
		mmAdview = new MMAdView((Activity) context, apId, "MMBannerAdBottom",
				0, map);
		mmAdview.setId(1897808289);
		mmAdview.setListener(new MMAdView.MMAdListener(){

			@Override
			public void MMAdCachingCompleted(MMAdView adView, boolean success) {
				// A successful cache counts as a received ad and an unsuccessful one as a failure;
				// either way the wait ends.
				if(success){
					if(!timeOut && adListener != null){
						adListener.onReceiveAd(SDKList.MILLENNIAL_AD);
					}else{
						MenueLog.i(MillennialBridge.this.toString() + "onReceiveAd and timeOut");
					}
					isDied = true;
					timer.cancel();
				}else{
					if(!timeOut && adListener != null){
						adListener.onFailedToReceiveAd(SDKList.MILLENNIAL_AD);
					}else{
						MenueLog.i(MillennialBridge.this.toString() + "onFailedToReceiveAd and timeOut");
					}
					isDied = true;
					timer.cancel();
				}
				
			}

			@Override
			public void MMAdClickedToNewBrowser(MMAdView adView) {
			}

			@Override
			public void MMAdClickedToOverlay(MMAdView adView) {}

			@Override
			public void MMAdFailed(MMAdView adView) {
				if(!timeOut && adListener != null){
					adListener.onFailedToReceiveAd(SDKList.MILLENNIAL_AD);
				}else{
					MenueLog.i(MillennialBridge.this.toString() + "onFailedToReceiveAd and timeOut");
				}
				isDied = true;
				timer.cancel();
			}

			@Override
			public void MMAdOverlayLaunched(MMAdView adView) {}

			@Override
			public void MMAdRequestIsCaching(MMAdView adView) {}

			@Override
			public void MMAdReturned(MMAdView adView) {
				if(!timeOut && adListener != null){
					adListener.onReceiveAd(SDKList.MILLENNIAL_AD);
				}else{
					MenueLog.i(MillennialBridge.this.toString() + "onReceiveAd and timeOut");
				}
				isDied = true;
				timer.cancel();
			}
			
		});
		// Started only after the listener is attached; a callback running before this line would
		// find timer unset.
		timer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				postTimeOut();
			}	
		};
		// 30000 ms, i.e. the bridge waits 30 seconds for a result.
		timer.schedule(task, 30000L);
		return mmAdview;
	}
	@Override
	public View getCurrentView() {
		return mmAdview;
	}

	@Override
	void timeOut() {
		// Skipped once a result was delivered. Otherwise it reports failure, and destroy sets
		// timeOut and clears the listener, so any later SDK callback takes the logging branch.
		if(adListener != null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.MILLENNIAL_AD);
			destroy();
		}
		
	}


}
