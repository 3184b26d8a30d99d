/*
 * Hosts either the ad panel or an ad network's view in one bar and alternates between them on a
 * timer. A refresh thread posts message 1 to the layout's handler every intervalSeconds while the
 * window has focus, the handler picks a side at random weighted by exchangeRate and adRate, and
 * the show methods swap the child views. requestPending marks a swap in progress and holds the
 * timer until a show method, a failure callback or a ten-second timeout clears it. onDestroy must
 * be called to end the refresh loop.
 */
package fm.menue.apk.exchange;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Random;

/**
* 用来集成各广告联盟的AdView和ApkExchangeView的布局类，进行集成时直接使用该布局类即可
*
*/
public class ApkExchangeLayout extends RelativeLayout {
  
  /**
   * Guards exchangeListener, which the relay reads from whatever thread delivers the panel's
   * callbacks.
   */
  Object lock = new Object();
  
  ApkExchangeListener exchangeListener;
  
  IntegrateAdListener integrateAdListener;
  
  ApkExchangeView exchangeView;
  
  View adView;
  
  
  View currentView;
  
  /**
   * 1 shows the panel, 2 the ad network view; set by the handler and by the failure callback.
   */
  int showingMode;
  
  int exchangeRate = 1;

  
  int adRate = 1;
  
  Random random = new Random();
  
  /**
   * Stays false until the panel is first shown, so earlier picks of the panel side only set the
   * mode without a new panel request.
   */
  private boolean exchangeEnabled = false;
  
  private Thread refreshThread;
  
  boolean running = false;
  
  boolean unfocused = false;
  
  Handler handler = new LayoutMessageHandler(this);
  
  long intervalSeconds = 10; // default to 10 seconds
  
  long lastRefreshTime;
  
  long currentTime;
  
  boolean requestPending = false;
  
  long lastFlushTime;

  //----------------------------------------------------------------------------------------------

  public ApkExchangeLayout(Context context) {
    super(context);
    initialize();
  }

  public ApkExchangeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public ApkExchangeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    running = true;

    setBackgroundColor(0xBF22202F);
    setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50));

    exchangeView = new ApkExchangeView(getContext());
    exchangeView.setApkExchangeListener(new LayoutListenerRelay(this));
	// Stops the panel's own refresh loop; the layout's loop drives panel requests through
	// switchToExchange instead.
	exchangeView.setInterval(0);
    handler.sendEmptyMessage(1);
	
	if ((refreshThread == null) || (!refreshThread.isAlive())) {
		// intervalSeconds still holds its field default here, so the clamping changes nothing at
		// construction.
		if (intervalSeconds != 0) {
			if (intervalSeconds < 10) {
				intervalSeconds = 10;
			}
    		if (intervalSeconds > 120) {
				intervalSeconds = 120;
			}
			lastRefreshTime = System.currentTimeMillis();
			refreshThread = new LayoutRefreshThread(this);
			refreshThread.start();
		}		
	}
  }

  /** Refreshes the layout to show the ApkExchange ads */
  final void switchToExchange() {
    showingMode = 1;
    if (exchangeEnabled) {
      exchangeView.freshApkExchange();
    }
  }

  /** Changes the layout to show the ApkExchange ads */
  final void showExchangeView() {
    exchangeEnabled = true;
    if (showingMode == 1) {
      // With both views known, only an ad network view in place is swapped out; with either
      // unknown, the panel is added unless it is already shown.
      if (currentView != null && adView != null) {
        if (currentView == adView) {
          removeView(currentView);
          currentView = exchangeView;
          addView(currentView);
        }
      } else if (currentView != exchangeView) {
        currentView = exchangeView;
        addView(currentView);
      }
    }
	requestPending = false;
  }

  /**
   * 设置要集成的广告联盟的广告View
   * 
   * @param adView 各广告联盟的广告实体
   */
  public void addAdView(View adView) {
    this.adView = adView;
  }

  /**请在各广告联盟的布局销毁方法中执行此动作，否则可能会造成线程的泄漏；如：对应的: onStop() , onDestroy （of AdWhirlLayout） */
  public void onDestroy() {
    running = false;
    synchronized (lock) {
      exchangeListener = null;
    }
  }

  public void onFailedToReceiveIntegrateAd() {
	requestPending = false;
    showingMode = 1;
    showExchangeView();
  }

  public void onReceiveIntegrateAd() {
    // With no ad network view set, a received ad still leads to the panel being shown.
    if (adView == null) {
      showExchangeView();
    } else {
      if (showingMode == 2) {
        if (currentView != null) {
          if (currentView == exchangeView) {
            removeView(currentView);
            currentView = adView;
            addView(currentView);
          }
        } else {
          currentView = adView;
          addView(currentView);
        }
      }	  
	  requestPending = false;
    }
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      unfocused = false;
    } else {
      unfocused = true;
    }
  }

  /**
   * 如果你想监听ApkExchange的消息事件的话，请实现{@link ApkExchangeListener} 并调用该方法进行设置。
   */
  public void setApkExchangeListener(ApkExchangeListener listener) {
    synchronized (lock) {
      exchangeListener = listener;
    }
  }
  
  /* 如果你想监听各广告联盟广告的刷新事件的话，请实现{@link IntegrateAdListener} 并调用该方法进行设置 */
  public void setIntegrateAdListener(IntegrateAdListener listener) {
	integrateAdListener = listener;
  }

  /**
   * 用以设置宣传的ApkExchangeView数据更新的时间间隔，为0时将不会自动更新
   * @param second 自动更新宣传信息的时间间隔，合法值为0或[10..120]，设为零将不会自动更新
   */
  public void setInterval(int second) {
    // Zero also stops the refresh loop, and nothing here sets running back to true.
    if (second != 0 && (second>120 || second<10)) {
      throw new IllegalArgumentException("param second must be between 10 and 120");
    }
    intervalSeconds = second;
	if (intervalSeconds == 0) {
	  running = false;
	}
  }
  
  /**
   * 设置两种广告的显示比率
   * 
   * @param exchangeRate APK宣传广告的显示权重，合法值为[1..10]
   * @param adRate 各广告联盟的显示权重，合法值为[1..10]
   */
  public void setRate(int exchangeRate, int adRate) {
    if (exchangeRate <= 0 || exchangeRate > 10) {
      throw new IllegalArgumentException("param exchangeRate must be between 1 and 10.");
    }
    if (adRate <= 0 || adRate > 10) {
      throw new IllegalArgumentException("param adRate must be between 1 and 10.");
    }
    // The weights feed the handler's draw: exchangeRate 3 and adRate 2 give the panel three
    // chances in five.
    this.exchangeRate = exchangeRate;
    this.adRate = adRate;
  }
}
