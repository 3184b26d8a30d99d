/*
 * Wraps an AMoAdView as an ad source. getAdView sets the view's sid from the "amoadId" target
 * parameter and asks it to fetch an ad. Two seconds later it reports success to the inherited
 * adListener as SDKList.AMOAD_AD, whatever the fetch did. timeOut does nothing, so no failure is
 * ever reported.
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

import jp.co.cyberagent.AMoAdView;

public class JaAmoadBridge extends MenueAdBridge {
	private AMoAdView aMoAdView;
	private final String TAG="MenueAd";
	public JaAmoadBridge(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context,Map<String,String> targetParams) {
		// A missing "amoadId" key leaves sid null, and the view is still given it.
		String sid=targetParams.get("amoadId");
		aMoAdView=new AMoAdView(context);
		
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		aMoAdView.setLayoutParams(paramsMenueAdView);
		aMoAdView.setInterval(20000);
		
		aMoAdView.setSid(sid);
		// 広告の取得を開始します。広告の取得が完了するとを表示が更新されます。
		aMoAdView.requestFreshAd();
		
		//2秒后视为已收到广告
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if (adListener!=null) {
					adListener.onReceiveAd(SDKList.AMOAD_AD);
				}
				isDied=true;
				timer.cancel();
			}
		};
		// The success report does not wait for requestFreshAd. It fires on the timer thread after
		// 2000 ms even if no ad has loaded.
		timer.schedule(task, 2000);
		
		return aMoAdView;
	}

	@Override
	public View getCurrentView() {
		return aMoAdView;
	}

	@Override
	void timeOut() {
	}
}
