/*
 * Wraps a Google AdMob banner view as an ad source. getAdView creates a BANNER-sized AdView from
 * the "adUnitId" target parameter, starts loading, attaches a listener and arms a 30-second timer.
 * Callbacks report to the inherited adListener as SDKList.ADMOB_AD unless the timeout flag is
 * already set. timeOut reports a failure only while no callback has arrived.
 */
package cn.brirovia.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdmobBridge extends MenueAdBridge {
	private AdView admobAdView;
	private final String TAG="MenueAd";
	public AdmobBridge(SDKBean sdkBean) {
		super(sdkBean);
	}
	
	@Override
	public View getAdView(Context context,Map<String,String> targetParams) {
		String adUnitId= targetParams.get("adUnitId");
		// The context must be an Activity, or the cast throws ClassCastException. A missing
		// "adUnitId" key passes null as the unit ID.
		admobAdView = new AdView((Activity) context, AdSize.BANNER,adUnitId);
		admobAdView.loadAd(new AdRequest());
		admobAdView.setAdListener(new AdListener() {
			
			@Override
			public void onReceiveAd(Ad arg0) {
				if (!timeOut&&adListener!=null) {
					adListener.onReceiveAd(SDKList.ADMOB_AD);
				}else {
					MenueLog.i(AdmobBridge.this.toString()+"onReceiveAd and timeOut");
				}
				// Marking the bridge dead and cancelling the timer stops timeOut from also
				// reporting a failure after this success.
				isDied=true;
				timer.cancel();
			}
			
			@Override
			public void onPresentScreen(Ad arg0) {
				
			}
			
			// Leaving the app is reported as a click.
			@Override
			public void onLeaveApplication(Ad arg0) {
				if (!timeOut&&adListener!=null) {
					adListener.onClickAd(SDKList.ADMOB_AD);
				}
			}
			
			@Override
			public void onFailedToReceiveAd(Ad arg0,
					AdRequest.ErrorCode arg1) {
				if (!timeOut&&adListener!=null) {
					adListener.onFailedToReceiveAd(SDKList.ADMOB_AD);
				}else {
					MenueLog.i(AdmobBridge.this.toString()+"onFailedToReceiveAd and timeOut");
				}
				// Failure also sets isDied, so the later timer path never reports this request a
				// second time.
				isDied=true;
				timer.cancel();
			}
			
			@Override
			public void onDismissScreen(Ad arg0) {
				
			}
		});
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				postTimeOut();
			}
		};
		timer.schedule(task, 30000);
		return admobAdView;
	}

	@Override
	public View getCurrentView() {
		return admobAdView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.ADMOB_AD);
			destroy();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Exceptions from AdView.destroy are swallowed, so destroy never throws from the view
		// cleanup.
		try {
			if (admobAdView!=null) {
				admobAdView.destroy();
			}
		} catch (Exception e) {

		}
	}
}
