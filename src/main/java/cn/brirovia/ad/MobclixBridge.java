/*
 * Wraps a Mobclix MMA XL banner in the MenueAdBridge contract, following the same
 * request-and-timeout pattern as the other bridges. A listener turns load success or failure into
 * adListener callbacks, and a 30-second timer calls postTimeOut in case neither arrives. Both
 * listener paths set isDied and cancel the timer, which keeps timeOut() from reporting again.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad bridge for Mobclix.
 * 
 */
public class MobclixBridge extends MenueAdBridge {
	private MobclixMMABannerXLAdView mobclixView;

	public MobclixBridge(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context, Map<String, String> targetParams) {
		mobclixView = new MobclixMMABannerXLAdView(context);
		mobclixView.addMobclixAdViewListener(new MobclixAdViewListener() {
			// The listener returns false here and null from keywords and query, adding no custom
			// behaviour.
			public boolean onOpenAllocationLoad(MobclixAdView ad, int code) {
				return false;
			}

			public void onFailedLoad(MobclixAdView ad, int error_code) {
				// A late result, or one with no listener registered, is only logged and not
				// forwarded.
				if (!timeOut && (adListener != null)) {
					adListener.onFailedToReceiveAd(SDKList.MOBCLIX_AD);
				} else {
					MenueLog.i(MobclixBridge.this.toString() + "OnAdFailed and timeOut");
				}
				isDied = true;
				timer.cancel();
			}

			public void onSuccessfulLoad(MobclixAdView ad) {
				if (!timeOut && (adListener != null)) {
					adListener.onReceiveAd(SDKList.MOBCLIX_AD);
				} else {
					MenueLog.i(MobclixBridge.this.toString() + "onReceiveAd and timeOut");
				}
				isDied = true;
				timer.cancel();
			}

			@Override
			public void onAdClick(MobclixAdView ad) {
			}

			@Override
			public void onCustomAdTouchThrough(MobclixAdView ad, String string) {
			}

			@Override
			public String keywords() {
				return null;
			}

			@Override
			public String query() {
				return null;
			}
		});
		timer = new Timer();
		TimerTask clearTime = new TimerTask() {
			@Override
			public void run() {
				postTimeOut();
			}
		};
		// The delay is 30000 ms, or 30 seconds, before postTimeOut runs unless a load callback
		// cancels the timer.
		timer.schedule(clearTime, 30000L);
		return mobclixView;
	}

	@Override
	public View getCurrentView() {
		return mobclixView;
	}

	@Override
	void timeOut() {
		// A failure is sent only if no load callback has set isDied yet.
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(SDKList.MOBCLIX_AD);
			destroy();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (mobclixView != null) {
			// The Mobclix view is paused, not destroyed, so the view object itself stays in place.
			mobclixView.pause();
		}
	}

}
