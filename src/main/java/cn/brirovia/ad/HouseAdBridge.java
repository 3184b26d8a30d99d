/*
 * Wraps the in-house MenueAdView as an ad source. getAdView builds a full-width view and attaches
 * a MenueADListener whose callbacks report to the inherited adListener as SDKList.HOUSE_AD. It
 * then starts a 30-second timer. Receive and failure both set isDied and cancel the timer, so
 * timeOut reports a failure only when the view answered neither way. destroy is not overridden, so
 * only the inherited cleanup runs.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class HouseAdBridge extends MenueAdBridge {
	private MenueAdView adView;
	
	public HouseAdBridge(SDKBean sdkBean){
		super(sdkBean);
	}
	@Override
	public View getAdView(Context context,Map<String,String> targetParams) {
		adView = new MenueAdView(context);
		RelativeLayout.LayoutParams adViewParamsMenueAdView = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewParamsMenueAdView);
		adView.setAdListener(new MenueADListener() {

			@Override
			public void onReceiveAd() {
				if (!timeOut&&adListener!=null) {
					adListener.onReceiveAd(SDKList.HOUSE_AD);
				}
				isDied=true;
				timer.cancel();
			}

			@Override
			public void onFailedToReceiveAd(Exception e) {
				if (!timeOut&&adListener!=null) {
					adListener.onFailedToReceiveAd(SDKList.HOUSE_AD);
				}
				isDied=true;
				timer.cancel();
			}

			@Override
			public void onClickAd() {
				// Clicks pass on only while the timeout flag is unset, even after a successful
				// load.
				if (!timeOut&&adListener!=null) {
					adListener.onClickAd(SDKList.HOUSE_AD);
				}
			}
		});
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				postTimeOut();
			}
		};
		timer.schedule(task, 30000);
		return adView;
	}
	@Override
	public View getCurrentView() {
		return adView;
	}
	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.HOUSE_AD);
			destroy();
		}
	}
}
