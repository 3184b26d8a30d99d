/*
 * Wraps a MoPub banner in the MenueAdBridge contract. getAdView builds and loads the view,
 * registers load and fail listeners that report to adListener, and starts a 30-second timer whose
 * task calls postTimeOut. The listeners and timeOut() share the inherited timeOut, isDied, timer
 * and adListener fields, so the first outcome decides what adListener hears.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.util.MenueLog;

import com.mopub.mobileads.MoPubView;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Ad bridge for MoPub.
 * 
 */
public class MoPubBridge extends MenueAdBridge {
	private MoPubView mopubView;

	public MoPubBridge(SDKBean sdkBean) {
		super(sdkBean);
	}

	@Override
	public View getAdView(Context context, Map<String, String> targetParams) {
		String mopubID = targetParams.get("mopubID");
		mopubView = new MoPubView(context);

		RelativeLayout.LayoutParams mopubViewParamsMenueAdView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mopubView.setLayoutParams(mopubViewParamsMenueAdView);
		// The unit id is read from the "mopubID" entry of targetParams, with no default applied.
		mopubView.setAdUnitId(mopubID);
		mopubView.loadAd();
		mopubView.setReFlush(false);
		mopubView.setOnAdFailedListener(new MoPubView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(MoPubView moPubView) {
				// A result that arrives after the timeout flag is set, or when no listener is
				// registered, is only logged.
				if (!timeOut && (adListener != null)) {
					adListener.onFailedToReceiveAd(SDKList.MOPUB_AD);
				} else {
					MenueLog.i(MoPubBridge.this.toString() + "OnAdFailed and timeOut");
				}
				// Setting isDied and cancelling the timer stop timeOut() from reporting a second
				// outcome for this request.
				isDied = true;
				timer.cancel();
			}
		});
		mopubView.setOnAdLoadedListener(new MoPubView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded(MoPubView moPubView) {
				if (!timeOut && (adListener != null)) {
					adListener.onReceiveAd(SDKList.MOPUB_AD);
				} else {
					MenueLog.i(MoPubBridge.this.toString() + "OnAdLoaded and timeOut");
				}
				isDied = true;
				timer.cancel();
			}
		});
		mopubView.setOnAdClosedListener(new MoPubView.OnAdClosedListener() {
			@Override
			public void OnAdClosed(MoPubView moPubView) {
			}
		});
		timer = new Timer();
		TimerTask clearTime = new TimerTask() {
			@Override
			public void run() {
				postTimeOut();
			}
		};
		// 30000L is in milliseconds, so postTimeOut runs 30 seconds after getAdView unless a
		// listener cancels the timer first.
		timer.schedule(clearTime, 30000L);
		return mopubView;
	}

	@Override
	public View getCurrentView() {
		return mopubView;
	}

	@Override
	void timeOut() {
		// Failure is reported only while no load callback has set isDied, and then the view is
		// torn down.
		if (adListener != null && !isDied) {
			adListener.onFailedToReceiveAd(SDKList.MOPUB_AD);
			destroy();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Exceptions from MoPubView.destroy are swallowed, after super.destroy has already run.
		try {
			if (mopubView != null) {
				mopubView.destroy();
			}
		} catch (Exception e) {
			return;
		}
	}

}
