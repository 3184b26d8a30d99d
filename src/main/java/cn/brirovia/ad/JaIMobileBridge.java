/*
 * Wraps an i-mobile AdView as an ad source. getAdView parses the "mid" and "asid" target
 * parameters as integers and creates a 320x50 dp view. It then registers a request listener,
 * starts loading and arms a 30-second timer. onCompleted and onFailed report to the inherited
 * adListener as SDKList.IMOBILE_AD unless the timeout flag is set. Both set isDied, so timeOut
 * reports a failure only when neither came.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.imobile.android.AdRequestResult;
import jp.co.imobile.android.AdView;
import jp.co.imobile.android.AdViewRequestListener;

public class JaIMobileBridge extends MenueAdBridge {
	private AdView iMobileView;

	public JaIMobileBridge(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context,Map<String,String> targetParams) {
		String mid=targetParams.get("mid");
		String asid=targetParams.get("asid");
		
		// A missing or non-numeric "mid" or "asid" makes Integer.parseInt throw
		// NumberFormatException out of getAdView, before any listener or timer is set up.
		iMobileView = AdView.create(context, Integer.parseInt(mid), Integer.parseInt(asid));
		float scale=context.getResources().getDisplayMetrics().density;
		// Uses the same rounded dp-to-pixel sizing, so at density 2.0 the view is 640 by 100
		// pixels.
		int h=(int)(50.0f*scale+0.5f);
		int w=(int)(320.0f*scale+0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		iMobileView.setLayoutParams(paramsMenueAdView);
		// AdViewRequestListenerを設定します。
		iMobileView.setOnRequestListener(new AdViewRequestListener() {
			// 広告取得失敗の場合
			@Override
			public void onFailed(AdRequestResult result, AdView adView) {
				if (!timeOut&&adListener!=null) {
					adListener.onFailedToReceiveAd(SDKList.IMOBILE_AD);
				}else {
					MenueLog.i(JaIMobileBridge.this.toString()+"onFailedToReceiveAd and timeOut");
				}
				isDied=true;
				timer.cancel();
				// destroy on failure runs only the inherited cleanup, since the override here adds
				// nothing.
				destroy();
			}
			// 広告取得成功した場合
			@Override
			public void onCompleted(AdRequestResult result, AdView adView) {
				if (!timeOut&&adListener!=null) {
					adListener.onReceiveAd(SDKList.IMOBILE_AD);
				}else {
					MenueLog.i(JaIMobileBridge.this.toString()+"onReceiveAd and timeOut");
				}
				isDied=true;
				timer.cancel();
			}
		});
		// AdViewの広告の取得を開始します。
		iMobileView.start();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				postTimeOut();
			}
		};
		// Fires postTimeOut after 30000 ms unless onCompleted or onFailed cancels the timer first.
		timer.schedule(task, 30000);
		return iMobileView;
	}

	@Override
	public View getCurrentView() {
		return iMobileView;
	}

	@Override
	void timeOut() {
		if(adListener!=null && !isDied){
			adListener.onFailedToReceiveAd(SDKList.IMOBILE_AD);
			destroy();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
}
