/*
 * Wraps an AdlantisView as an ad source that has no load callback. getAdView sizes the view to a
 * 320x50 dp banner and reports success to the inherited adListener two seconds later, whatever the
 * view has done. timeOut is empty because no failure is ever detected.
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

import jp.Adlantis.Android.AdlantisView;

public class JaAdlantisBridge extends MenueAdBridge {
	private AdlantisView adlantisView;
	public JaAdlantisBridge(SDKBean sdkBean){
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context,Map<String,String> targetParams) {
		adlantisView=new AdlantisView(context);
		float scale=context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding. At density 1.5, height is (int)(75+0.5)=75 and
		// width is (int)(480+0.5)=480. At density 1.33, height is (int)(66.5+0.5)=67.
		int h=(int)(50.0f*scale+0.5f);
		int w=(int)(320.0f*scale+0.5f);
		RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(w, h);
		adlantisView.setLayoutParams(paramsMenueAdView);
		//2秒后视为已收到广告
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				if (adListener!=null) {
					adListener.onReceiveAd(SDKList.ADLANTIS_AD);
				}
				isDied=true;
				timer.cancel();
			}
		};
		// The success report runs on the timer thread after 2000 ms. It is not tied to any load by
		// the view.
		timer.schedule(task, 2000);
		return adlantisView;
	}

	@Override
	public View getCurrentView() {
		return adlantisView;
	}

	@Override
	void timeOut() {
	}
	@Override
	public void destroy() {
		super.destroy();
	}
}
