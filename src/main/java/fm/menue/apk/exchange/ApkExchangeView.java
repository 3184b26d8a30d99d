/*
 * A panel that shows one server-chosen ad as an image, optionally with text and a download icon,
 * and opens the ad's URL when tapped. Construction reads the app key from manifest meta-data, asks
 * the handler for the first ad and starts a refresh thread; each refresh posts message 1, the
 * handler runs AdRequester.requestAd, and the decoded ad comes back as message 2 to be drawn.
 * Fields here are shared state read by the helper classes on the UI, network and refresh threads.
 * onDestroy must be called to end the refresh loop.
 */
package fm.menue.apk.exchange;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.InputStream;

/** ApkExchang面板，如果无法进行APK相关广告自建，则显示为为空 */
public class ApkExchangeView extends RelativeLayout {

  /** APIKEY */
  String appKey;

  float density = 1;
  
  /**
   * Guards listener, since callbacks arrive both on the handler thread and on network threads.
   */
  Object lock = new Object();
  
  /**
   * Created without a looper argument, so it posts to the thread that constructed the view.
   */
  Handler handler = new ViewMessageHandler(this);
  
  AdRequester requester = new AdRequester(this);
  
  ApkExchangeListener listener;
  
  private Thread refreshThread;
  
  AdData adData;
  
  private View.OnClickListener clickListener = new AdClickListener(this);
  
  boolean running = false;
  
  boolean unfocused = false;
  
  long intervalSeconds = 20; // default to 20 seconds
  
  long lastRefreshTime;
  
  long currentTime;
  
  /**
   * True from a request until its reply is handled or fails; the refresh thread pauses its
   * interval while it is set.
   */
  boolean requestInFlight = false;
  
  long lastFlushTime;
  
  String deviceId;
  
  //----------------------------------------------------------------------------------------------

  public ApkExchangeView(Context context) {
    super(context);
    initialize();
  }

  public ApkExchangeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  private void initialize() {
    PackageManager pm = getContext().getPackageManager();
    try {
      ApplicationInfo info =
          pm.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
      appKey = info.metaData.getString("APK_EXCHANGE_KEY");
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("Apk Exchange", "GetApplicationInfo Exception " + e.toString());
      // Without the application info nothing further is set up: no request, no click handling and
      // no device id.
      return;
    } catch (NullPointerException e) {
      // Missing meta-data lands here and leaves appKey null, so no requests are made below.
      Log.e("Apk Exchange", "Can't found APK_EXCHANGE_KEY");
    }

    if (appKey == null || appKey.equals("")) {
      Log.e("Apk Exchange", "Get APK_EXCHANGE_KEY failed");
    }

    running = true;

    density = getContext().getResources().getDisplayMetrics().density;

    setBackgroundColor(0xBF22202F);
    setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    setOnClickListener(clickListener);

    if (appKey != null && !appKey.equals("")) {
      handler.sendEmptyMessage(1);
	    // The handler message runs later on its looper, so the flag is also set here for the
	    // refresh thread to see at once.
	    requestInFlight = true;
      if ((refreshThread == null) || (!refreshThread.isAlive())) {
        if (intervalSeconds != 0) {
          if (intervalSeconds < 10) {
          	intervalSeconds = 10;
          }
          if (intervalSeconds > 120) {
          	intervalSeconds = 120;
          }
    			lastRefreshTime = System.currentTimeMillis();
    			refreshThread = new ViewRefreshThread(this);
    			refreshThread.start();
        }
      }
    }
	
	try {
	  TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
	  deviceId = tm.getDeviceId();
	} catch (SecurityException e) {
	  Log.e("Apk Exchange", e.toString());
	}
	// Falls back to the Wi-Fi MAC address when no telephony id is available.
	if (deviceId == null) {
  	try {
  	  WifiManager wm = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
  	  deviceId = wm.getConnectionInfo().getMacAddress();
  	} catch (SecurityException e) {
	  Log.e("Apk Exchange", e.toString());
  	}
  }
  }

  /**
   * 如果已配置appKey，则向服务器端请求新的Apk广告数据
   */
  public void freshApkExchange() {
    if (appKey != null && !appKey.equals("")) {
      handler.sendEmptyMessage(1);
    }
  }

  /** 请在各广告联盟的布局销毁方法中执行此动作，否则可能会造成线程的泄漏；如：对应的: onStop() , onDestroy （of AdWhirlLayout） */
  public void onDestroy() {
    running = false;
    synchronized (lock) {
      listener = null;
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
   * 
   */
  public void setApkExchangeListener(ApkExchangeListener listener) {
    synchronized (lock) {
      this.listener = listener;
    }
  }

  /**
   * 用以设置宣传的ApkExchangeView数据更新的时间间隔，为0时将不会自动更新
   * @param second 自动更新宣传信息的时间间隔，合法值为0或[10..120]，设为零将不会自动更新
   */
  public void setInterval(int second) {
    if (second != 0 && (second>120 || second<10)) {
      throw new IllegalArgumentException("param second must be between 10 and 120");
    }
    intervalSeconds = second;
	if (intervalSeconds == 0) {
	  running = false;
	}
  }
	
  /**
   * Loads a resource relative to this class's package; returns null if any step throws.
   */
  final Bitmap loadBitmap(String filePath) {
    Bitmap mBitmap = null;
    try {
      InputStream in = getClass().getResourceAsStream(filePath);
      mBitmap = BitmapFactory.decodeStream(in);
      in.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return mBitmap;
  }
	
}
