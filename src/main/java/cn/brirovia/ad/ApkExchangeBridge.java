/*
 * Wraps the ApkExchangeView from the apk exchange library as an ad source. getAdView builds a
 * full-width view, attaches a listener that reports to the inherited adListener as
 * SDKList.APK_EXCHANGE, and starts a 30-second timer. Receive and failure callbacks set isDied and
 * cancel the timer, so timeOut reports a failure only when neither arrived. destroy forwards to
 * the view's onDestroy when a view exists.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;

import fm.menue.apk.exchange.ApkExchangeListener;
import fm.menue.apk.exchange.ApkExchangeView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ApkExchangeBridge extends MenueAdBridge {
	private ApkExchangeView apkExchangeView;

	public ApkExchangeBridge(SDKBean sdkBean){
		super(sdkBean);
	}
	@Override
	public View getAdView(Context context, Map<String, String> targetParams) {
		apkExchangeView = new ApkExchangeView(context);
		RelativeLayout.LayoutParams apkLayoutParams = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		apkExchangeView.setLayoutParams(apkLayoutParams);
		apkExchangeView.setInterval(0);
		apkExchangeView.setApkExchangeListener(new ApkExchangeListener() {

			@Override
			public void onReceiveApkExchange(ApkExchangeView arg0) {
				// Results after the timeout flag is set are dropped without logging. isDied is
				// still set, so timeOut stays quiet.
				if (!timeOut&&adListener!=null) {
					adListener.onReceiveAd(SDKList.APK_EXCHANGE);
				}
				isDied=true;
				timer.cancel();
			}

			@Override
			public void onFailedToReceiveApkExchange(ApkExchangeView arg0) {
				if (!timeOut&&adListener!=null) {
					adListener.onFailedToReceiveAd(SDKList.APK_EXCHANGE);
				}
				isDied=true;
				timer.cancel();
			}

			@Override
			public void onClickApkExchange(ApkExchangeView arg0) {
				if (!timeOut&&adListener!=null) {
					// Clicks pass on only while the request has not timed out.
					adListener.onClickAd(SDKList.APK_EXCHANGE);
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
		return apkExchangeView;
	}

	@Override
	public View getCurrentView() {
		return apkExchangeView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.APK_EXCHANGE);
			destroy();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// The null check covers destroy being called before getAdView has created the view.
		if (apkExchangeView != null) {
			apkExchangeView.onDestroy();
		}
	}
}
