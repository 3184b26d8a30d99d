/*
 * Shows rotating banner ads inside a RelativeLayout by picking an SDK configuration from
 * AdManager, building its view through a MenueAdBridge, and keeping that view once the bridge
 * reports success. Construction asks AdManager for its configuration; when its listener reports
 * init finished or failed, a random pick is posted to the handler, and after a finished init a
 * background thread posts another pick each time the flush interval passes. Bridge callbacks go
 * through the handler, which either keeps the received view and removes older children, or follows
 * the failed SDK's failover code up to MAX_FAILOVER hops. Some configurations load several SDKs at
 * once and keep the one that answers. The host calls onDestroy to end the loop and release
 * bridges.
 */
package cn.brirovia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.manager.AdManager;
import cn.brirovia.ad.util.MenueLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告展示View
 *
 */
public class MenueAdLayout extends RelativeLayout {

    /**
     * Log tag used for every Log call in this class.
     */
    private final String TAG = "MenueAd";

    /**
     * Cap on consecutive failover hops, compared against failoverSign; receiving an ad resets the
     * count to 0.
     */
    public static final int MAX_FAILOVER = 4;

    /*
     * 标记是否循环
     */
    private volatile boolean isLive = false;

    /*
     * 标记是否正在载入广告
     */
    private volatile boolean adLoading = false;

    /**
     * Set while the window lacks focus; the rotation thread then posts no new pick, though an ad
     * already loading still finishes.
     */
    private volatile boolean isPause = false;

    /**
     * 记录广告切换的间隔
     */
    private volatile long changeT1, changeT2;

    /**
     * 记录切换间隔,0为无间隔
     */
    private long changeInterval = 20;

    /**
     * 广告平台管理器
     */
    private AdManager adManager;

    /**
     * 广告是否刷新的线程
     */
    private Thread changeThread;

    /**
     * 广告监听器
     */
    private MenueAdLayoutListener menueAdLayoutListener;


    /*
     * 同步访问广告监听器
     */
    private Object adListenerLock = new Object();

    /**
     * 广告展示层
     */
    private View currentView;

    /*
     * 广告桥接器
     */
    private MenueAdBridge currentAdBridge;
    /**
     * Bridge of the ad shown before the current one; receiveAdView destroys it when it removes the
     * old views, then stores the new bridge here.
     */
    private MenueAdBridge lastAdBridge;

    /**
     * Filled with meta data in init; if the lookup fails init returns before the AdManager is
     * created, so no ad is ever requested.
     */
    private ApplicationInfo applicationInfo = null;

    /**
     * Both constructors run init, so a layout built in code and one inflated from XML start
     * loading the same way.
     */
    public MenueAdLayout(Context context) {
        super(context);
        init();
    }

    public MenueAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Marks the layout live, sizes it, and registers with AdManager; all ad loading starts from
     * the listener callbacks set up here.
     */
    private void init() {
        // Set first so the handler accepts messages and the rotation loop can run once started.
        isLive = true;

        PackageManager manager = getContext().getPackageManager();
        try {
            applicationInfo = manager.getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "GetApplicationInfo Exception " + e.toString());
            return;
        }

        // Width matches the parent and height follows the tallest ad view.
        RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(paramsMenueAdView);

        //获取广告管理器
        AdManager.AdManagerListener adManagerListener = new AdManager.AdManagerListener() {

            // Posts the first pick, starts the interval from now, reads the flush time in seconds
            // (the loop multiplies it by 1000) and starts the rotation thread.
            @Override
            public void initFinish() {
                adLoading = true;
                handler.sendEmptyMessage(HANDLER_RUN_ATRANDOM);
                changeT2 = System.currentTimeMillis();
                changeT1 = changeT2;
                changeInterval = adManager.getFlushTime();
                initChangeThread();
            }

            // Posts one pick but starts no rotation thread, so no later pick is scheduled from
            // this path.
            @Override
            public void initFailed() {
                adLoading = true;
                handler.sendEmptyMessage(HANDLER_RUN_ATRANDOM);
            }
        };

        // The listener above is called later by the manager, so nothing is loaded before this
        // returns.
        adManager = AdManager.getAdManager(getContext(), adManagerListener);

        //缓存接口信息
        adManager.getHeadFile();
    }

    /*
    * 随机选一个SDK
    * */
    private static final int HANDLER_RUN_ATRANDOM = 0;

    /**
     * Runs on the handler's thread; the manager chooses the bean, directSDK builds and adds its
     * view.
     */
    private void randomSDK() {
        SDKBean sdkBean = adManager.randomSDK();
        directSDK(sdkBean);
    }

    /*
    * 在合作伙伴接口中存在failover参数时，当合作伙伴请求失败，则根据failover标识来执行相对应的sdk。
    * */
    private static final int HANDLER_RUN_FAILOVER = 1;

    /**
     * Runs when a bridge whose bean has a nonzero failover code fails; loads the SDK whose sdkCode
     * equals that failover value.
     */
    private void failover(SDKBean sdkBean) {

        try {
            // Each hop adds one, so with a cap of 4 the fifth failure in a row stops here;
            // clearing adLoading lets the rotation thread pick again once the interval runs out.
            if (failoverSign >= MAX_FAILOVER) {
                Log.e(TAG, "Failover over " + MAX_FAILOVER + ".Stop failover.");
                adLoading = false;
                return;
            }


            // Without an active network another SDK would fail too, so the chain ends here; the
            // catch below covers a missing network-state permission.
            ConnectivityManager nw = (ConnectivityManager) getContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = nw.getActiveNetworkInfo();

            if (netinfo == null || !netinfo.isAvailable()) {
                adLoading = false;
                return;
            }

            // Only the last failure in a batch goes on to failover. With three SDKs the counter
            // goes 0 to 1 to 2 on the first two failures and returns; on the third, 2 < 2 is false
            // and the code continues.
            if (simultaneousLoading) {
                if (simultaneousFailedSign < simultaneous.size() - 1) {
                    simultaneousFailedSign++;
                    return;
                }
            }

            /*
            * 根据failover中的值与SDK在广告管理器中的ID匹配来查找需要执行的SDK
            * */
            adLoading = false;
            // The first bean whose sdkCode matches is loaded, and the loop stops there.
            for (SDKBean bean : adManager.getSdkList()) {
                // The failover value is matched against sdkCode. If nothing matches, no SDK is
                // loaded and adLoading stays cleared, so the rotation thread reselects at the
                // next flush time; the simultaneous state is still reset below.
                if (bean.getSdkCode() != sdkBean.getFailover()) {
                    continue;
                }
                failoverSign++;
                Log.e(TAG, "failover " + bean.getSdkCode());
                // The failed SDK's view is removed so the failover SDK's view takes its place.
                if (currentView != null) {
                    removeView(currentView);
                }
                directSDK(bean);
                break;
            }

            // The count limit and missing network return before this reset. In those cases the
            // simultaneous state stays set until the next success.
            simultaneousFailedSign = 0;
            simultaneousLoading = false;
        } catch (SecurityException se) {
            Log.i(TAG, se.toString());
        }
    }

    /*
    * 接收sdk返回广告View
    * */
    private static final int HANDLER_RUN_RECEIVE_ADVIEW = 2;

    /**
     * Handles a success callback: keeps the view of the SDK that answered and removes the other
     * children, then resets the failover and loading state for the next rotation.
     */
    private void receiveAdView(SDKBean sdkBean) {

        /*
        * 同时请求中优先使用第一个接收到的广告
        * */
        if (simultaneousLoading) {
            int childCount;
            // Every other SDK in the batch is stopped; the winner's view and bridge become
            // current, skipped if its bridge has no view yet.
            for (int i : simultaneous) {

                if (sdkBean.getSdkCode() != i) {
                    stopSDK(i);
                } else {
                    View tmpView = getSDKView(i);
                    if (tmpView == null) {
                        continue;
                    }
                    currentView = tmpView;
                    currentAdBridge = simultaneousBridges.get(i);
                }
            }
            childCount = getChildCount();
            // Walks from the end so removeViewAt does not shift the children still to be checked.
            for (int i = childCount - 1; i >= 0; i--) {
                View tmpView = getChildAt(i);
                if (tmpView == currentView) {
                    continue;
                }
                removeViewAt(i);
            }
            // Bridges of the losing SDKs are only stopped here, not destroyed; the flags and
            // counters are reset as on a single load.
            simultaneousLoading = false;
            adLoading = false;
            currentLoadingSDK = -1;
            failoverSign = 0;
            simultaneousFailedSign = 0;
            return;
        }

        // Single-load path: every child except the new currentView is an older ad.
        int childCount = getChildCount();
        for (int i = childCount - 1; i >= 0; i--) {

            View tmpView = getChildAt(i);

            if (tmpView == currentView) {
                continue;
            }

            // The bridge behind the previously shown ad is destroyed along with its views.
            if (lastAdBridge != null) {
                lastAdBridge.destroy();
            }
            removeViewAt(i);
        }

        // The shown bridge becomes lastAdBridge so it is destroyed when the next ad replaces it.
        lastAdBridge = currentAdBridge;
        adLoading = false;
        currentLoadingSDK = -1;
        failoverSign = 0;
    }

    /**
     * Code of the SDK loading on its own, or -1 when none is loading.
     */
    private int currentLoadingSDK = -1;
    /**
     * Consecutive failover hops since the last received ad.
     */
    private int failoverSign = 0;
    /**
     * Codes of the SDKs in the current simultaneous batch, in request order.
     */
    private ArrayList<Integer> simultaneous = new ArrayList<Integer>();
    /**
     * Bridge for each SDK code used in a batch; entries from earlier batches stay until
     * overwritten by the same code.
     */
    private Map<Integer, MenueAdBridge> simultaneousBridges = new HashMap<Integer, MenueAdBridge>();
    /**
     * True from simultaneousRequest until the batch succeeds or its failure path reaches the reset
     * in failover.
     */
    private boolean simultaneousLoading = false;
    /**
     * Failures counted so far in the current batch.
     */
    private int simultaneousFailedSign = 0;
    /**
     * Created with the no-argument constructor, so it runs on the thread that builds the layout;
     * the rotation thread and bridge callbacks post here so all view changes happen on that one
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive after onDestroy, or while the layout is not VISIBLE, are
            // dropped, and the load they belong to ends. The next loop tick will post another
            // rotation if one is due.
            if (!isLive || getVisibility() != View.VISIBLE) {
                adLoading = false;
                return;
            }

            switch (msg.what) {
                /*
                * 从sdk管理器中随机得到一个SDK配置,并通过实例化一个SDK桥接器对象来统一调用SDK。
                * */
                case HANDLER_RUN_ATRANDOM: {
                    randomSDK();
                    break;
                }
                /*
                *获取failover值,来执行相对应SDK
                * */
                case HANDLER_RUN_FAILOVER: {
                    // Carries the bean whose load failed, whose failover code names the next SDK.
                    SDKBean sdkBean = (SDKBean) msg.obj;
                    failover(sdkBean);
                    break;
                }
                /*
                *  接收到对应的sdk返回广告View
                * */
                case HANDLER_RUN_RECEIVE_ADVIEW: {
                    // Carries the bean of the SDK that delivered an ad.
                    SDKBean sdkBean = (SDKBean) msg.obj;
                    receiveAdView(sdkBean);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /*
    * 停止同时请求
    * */
    private void stopSDK(int sdkCode) {
        // Looks up the batch bridge stored under this code and asks it to stop loading.
        simultaneousBridges.get(sdkCode).stop();
    }

    /*
    * 获取sdk广告view
    * */
    private View getSDKView(int sdkCode) {
        // Returns null when no bridge is stored for the code or the bridge has no view.
        View tmpView = null;
        MenueAdBridge bridge = simultaneousBridges.get(sdkCode);
        if (bridge != null) {
            tmpView = bridge.getCurrentView();
        }
        return tmpView;
    }

    /**
     * 选择对应SDK
     */
    private void directSDK(SDKBean sdkBean) {
        // Loads one SDK or a whole batch; also used for failover, so it marks a load in progress
        // and restarts the interval.
        int adType = sdkBean.getSdkCode();
        adLoading = true;
        // Both stamps set to now, so the rotation interval counts from the start of this load.
        changeT2 = System.currentTimeMillis();
        changeT1 = changeT2;
           /*
            *未配置同时请求时,直接载入对应SDK。
            */
        if (!adManager.isHaveSimultaneousList() || !sdkBean.isSimultaneous()) {
            // Recorded for the single-load path only; receiveAdView sets it back to -1.
            currentLoadingSDK = adType;
            switch (adType) {
                case SDKList.HOUSE_AD:
                    currentView = createHouseAd(sdkBean);
                    break;
                case SDKList.APK_EXCHANGE:
                    currentView = createApkExchange(sdkBean);
                    break;
                case SDKList.ADMOB_AD:
                    currentView = createAdmob(sdkBean);
                    break;
                case SDKList.MOPUB_AD:
                    currentView = createMopub(sdkBean);
                    break;
                case SDKList.MOBCLIX_AD:
                    currentView = createMobclix(sdkBean);
                    break;
                case SDKList.ADMARVEL_AD:
                    currentView = createAdmarvel(sdkBean);
                    break;
                case SDKList.MILLENNIAL_AD:
                    currentView = createMillennialBridge(sdkBean);
                    break;
                case SDKList.AMOAD_AD:
                    currentView = createJaAmoad(sdkBean);
                    break;
                case SDKList.ADLANTIS_AD:
                    currentView = createJaAdlantis(sdkBean);
                    break;
                case SDKList.IMOBILE_AD:
                    currentView = createJaIMobile(sdkBean);
                    break;
                // Any unknown code falls back to the house ad.
                default:
                    currentView = createHouseAd(sdkBean);
                    break;
            }
            // Creators return null when the publisher id meta is missing. adLoading is cleared so
            // the next rotation reselects.
            if (currentView == null) {
                adLoading = false;
                return;
            }
            // These two get a fixed 320x50 dp box centered in the layout; adding 0.5 rounds to the
            // nearest pixel, so density 1.5 gives h = (int) 75.5 = 75 and w = (int) 480.5 = 480.
            if ((adType == SDKList.IMOBILE_AD) || (adType == SDKList.ADLANTIS_AD)) {

                float density = getResources().getDisplayMetrics().density;
                int h = (int) (50 * density + 0.5f);
                int w = (int) (320 * density + 0.5f);

                LayoutParams lp = new LayoutParams(w, h);
                lp.addRule(CENTER_IN_PARENT, -1);

                addView(currentView, lp);
            } else {

                // Other ads fill the width and wrap their height.
                RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);

                addView(currentView, adLayoutParams);

            }
            return;
        }

        /*
        *同时请求处理
        * */
        simultaneousRequest();
    }

    /**
     * Builds every SDK in the manager's simultaneous list and adds all their views at once.
     */
    private void simultaneousRequest() {
        // All views in the batch are added together. receiveAdView later keeps only the winner.
        simultaneousLoading = true;
        ArrayList<SDKBean> simultaneousList = adManager.getSimultaneousList();

        // Only the code list is cleared; the bridge map keeps old entries, which are replaced as
        // codes recur.
        simultaneous.clear();

        // Only the four codes listed get a view and a place in the batch; other codes are skipped.
        for (SDKBean bean : simultaneousList) {
            int adType = bean.getSdkCode();
            View adView;
            switch (adType) {
                case SDKList.ADMOB_AD:
                    adView = createAdmob(bean);
                    addView(adView);
                    simultaneous.add(SDKList.ADMOB_AD);
                    break;
                case SDKList.MOPUB_AD:
                    adView = createMopub(bean);
                    addView(adView);
                    simultaneous.add(SDKList.MOPUB_AD);
                    break;
                case SDKList.MOBCLIX_AD:
                    adView = createMobclix(bean);
                    addView(adView);
                    simultaneous.add(SDKList.MOBCLIX_AD);
                    break;
                case SDKList.ADMARVEL_AD:
                    adView = createAdmarvel(bean);
                    addView(adView);
                    simultaneous.add(SDKList.ADMARVEL_AD);
                    break;
                default:
                    break;
            }
            // Each create call sets currentAdBridge to its new bridge, so this records that bridge
            // under its code.
            simultaneousBridges.put(adType, currentAdBridge);
        }
    }


    /*
    * SDK桥接器监听
    * */
    private MenueAdBridgeListener createAdBridgeListener(final SDKBean sdkBean, final String adName, final int adCode) {
        // Binds one bean to bridge events: view work is posted to the handler, and the host
        // listener is called under adListenerLock with adCode, so host code sees the SDK code
        // given here.
        return new MenueAdBridgeListener() {
            @Override
            public void onReceiveAd(int adType) {
                Log.i(TAG, adName + " onReceiveAd");
                // The handler message is sent before the host is told, so the swap is queued
                // first.
                Message msg = new Message();
                msg.what = HANDLER_RUN_RECEIVE_ADVIEW;
                msg.obj = sdkBean;
                handler.sendMessage(msg);
                synchronized (adListenerLock) {
                    if (menueAdLayoutListener != null) {
                        menueAdLayoutListener.onReceiveAd(adCode);
                    }
                }
            }

            @Override
            public void onFailedToReceiveAd(int adType) {
                Log.e(TAG, adName + " onFailedToReceive");

			/*
			*存在failover配置时交由handler执行failover
			 */
                if (sdkBean.getFailover() != 0) {
                    Message msg = new Message();
                    msg.what = HANDLER_RUN_FAILOVER;
                    msg.obj = sdkBean;
                    handler.sendMessage(msg);
                } else {
                    adLoading = false;
                }

                synchronized (adListenerLock) {
                    if (menueAdLayoutListener != null) {
                        menueAdLayoutListener.onFailedToReceiveAd(adCode);
                    }
                }
            }

            @Override
            public void onClickAd(int adType) {
                synchronized (adListenerLock) {
                    if (menueAdLayoutListener != null) {
                        menueAdLayoutListener.onClickAd(adCode);
                    }
                }
            }
        };
    }

    /**
     * Takes no publisher id and gets an empty parameter map; it is also the fallback for unknown
     * codes.
     */
    private View createHouseAd(SDKBean sdkBean) {

        MenueLog.i("Loading houseAd....");
        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        View adView = currentAdBridge.getAdView(getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "HouseAd", SDKList.HOUSE_AD));

        return adView;

    }

    private View createApkExchange(SDKBean sdkBean) {

        MenueLog.i("Loading ApkExchange....");

        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        View adView = currentAdBridge.getAdView(getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "APKExchange", SDKList.APK_EXCHANGE));

        return adView;

    }

    private View createAdmob(SDKBean sdkBean) {

        MenueLog.i("Loading Admob....");

        // The id comes from a named meta entry; a missing one is only logged and the load goes on
        // with that value.
        String admobID = AdManager.getpublisherId("ADMOB_PUBLISHER_ID", getContext());
        if (admobID == null || admobID.equals("")) {
            Log.e(TAG, "Can't found ADMOB_PUBLISHER_ID meta");
        }
        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("adUnitId", admobID);

        // getContext is cast to Activity, so this layout must be created with an Activity context
        // or a ClassCastException follows.
        View adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "Admob", SDKList.ADMOB_AD));

        return adView;

    }

    private View createMopub(SDKBean sdkBean) {

        MenueLog.i("Loading Mopub....");

        String mopubID = AdManager.getpublisherId("MOPUB_UNIT_ID", getContext());
        if (mopubID == null || mopubID.equals("")) {
            Log.e(TAG, "Can't found MOPUB_ADID meta");
        }
        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("mopubID", mopubID);

        View adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "Mopub", SDKList.MOPUB_AD));

        return adView;
    }

    private View createMobclix(SDKBean sdkBean) {

        MenueLog.i("Loading Mobclix....");

        String mobclixID = AdManager.getpublisherId("com.mobclix.APPLICATION_ID", getContext());
        if (mobclixID == null || mobclixID.equals("")) {
            Log.e(TAG, "Can't found com.mobclix.APPLICATION_ID meta");
        }
        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("mobclixID", mobclixID);

        View adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "Mobclix", SDKList.MOBCLIX_AD));

        return adView;
    }

    private View createAdmarvel(SDKBean sdkBean) {

        MenueLog.i("Loading Admarvel....");

        String admarvelId = AdManager.getpublisherId("ADMARVEL_PARTNER_ID", getContext());
        String admarvelSiteId = AdManager.getpublisherId("ADMARVEL_BANNER_SITE_ID", getContext());
        if (admarvelId == null || admarvelId.equals("") || admarvelSiteId == null || admarvelSiteId.equals("")) {
            Log.e(TAG, "Can't found Admarvel publisherId");
        }
        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("admarvelId", admarvelId);
        targetParams.put("admarvelSiteId", admarvelSiteId);

        View adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "Admarvel", SDKList.ADMARVEL_AD));

        return adView;
    }

    private View createMillennialBridge(SDKBean sdkBean) {

        MenueLog.i("Loading Millennial....");

        View adView = null;
        String apId = AdManager.getpublisherId("MILLENNIAL_APP_ID", getContext());
        // Returns null before creating a bridge, leaving currentAdBridge as it was; directSDK then
        // ends the load.
        if (apId == null || apId.equals("")) {
            Log.e(TAG, "Can't found MILLENNIAL_APP_ID");
            return adView;
        }


        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("apId", apId);

        adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "Millennial", SDKList.MILLENNIAL_AD));

        return adView;
    }

    private View createJaAmoad(SDKBean sdkBean) {

        MenueLog.i("Loading JaAmoad....");

        View adView = null;
        String amoadId = AdManager.getpublisherId("amoad_ID", getContext());
        if (amoadId == null || amoadId.equals("")) {
            Log.e(TAG, "Can't found amoad_ID");
            return adView;
        }

        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("amoadId", amoadId);

        adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "JaAmoad", SDKList.AMOAD_AD));

        // The host hears of a received ad as soon as the view is built, before the bridge reports
        // anything.
        synchronized (adListenerLock) {
            if (menueAdLayoutListener != null) {
                menueAdLayoutListener.onReceiveAd(SDKList.AMOAD_AD);
            }
        }
        return adView;
    }

    private View createJaIMobile(SDKBean sdkBean) {

        MenueLog.i("Loading JaIMobile....");

        View adView = null;
        String iMobileId = AdManager.getpublisherId("i-mobile_Publisher_ID", getContext());
        // Only the publisher id is checked; mid and asid are passed as read, possibly null.
        String mid = AdManager.getpublisherId("i-mobile_mid", getContext());
        String asid = AdManager.getpublisherId("i-mobile_asid", getContext());
        if (iMobileId == null || iMobileId.equals("")) {
            Log.e(TAG, "Can't found i-mobile_Publisher_ID");
            return adView;
        }

        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        targetParams.put("iMobileId", iMobileId);
        targetParams.put("mid", mid);
        targetParams.put("asid", asid);

        adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "JaIMobile", SDKList.IMOBILE_AD));

        return adView;
    }

    private View createJaAdlantis(SDKBean sdkBean) {

        MenueLog.i("Loading JaAdlantis....");

        View adView = null;
        String adlantisId = AdManager.getpublisherId("Adlantis_Publisher_ID", getContext());
        if (adlantisId == null || adlantisId.equals("")) {
            Log.e(TAG, "Can't found Adlantis_Publisher_ID");
            return adView;
        }

        currentAdBridge = MenueAdBridge.getMenueAdBridge(sdkBean);

        Map<String, String> targetParams = new HashMap<String, String>();
        // Gets an empty parameter map; the id is checked for presence only.
        adView = currentAdBridge.getAdView((Activity) getContext(), targetParams);

        currentAdBridge.setMenueAdBridgeListener(createAdBridgeListener(sdkBean, "JaAdlantis", SDKList.ADLANTIS_AD));

        synchronized (adListenerLock) {
            if (menueAdLayoutListener != null) {
                menueAdLayoutListener.onReceiveAd(SDKList.ADLANTIS_AD);
            }
        }
        return adView;
    }

    /**
     * Starts the rotation thread once; it does nothing when the interval is 0 or a thread is still
     * alive.
     */
    private void initChangeThread() {
        if (changeInterval != 0) {
            if (changeThread == null || !changeThread.isAlive()) {
                // Enforces a floor of 10 seconds: a flush time of 5 becomes 10.
                if (changeInterval < 10)
                    changeInterval = 10;
                changeT1 = System.currentTimeMillis();
                changeThread = new Thread() {
                    public void run() {

                        // Checks every 500 ms; with an interval of 20 a pick is posted once more
                        // than 20000 ms have passed since changeT1, and while a load is running
                        // changeT1 keeps moving so the interval counts from when loading ends.
                        while (isLive) {
                            changeT2 = System.currentTimeMillis();
                            if ((changeT2 - changeT1) > changeInterval * 1000 && !isPause) {
                                handler.sendEmptyMessage(HANDLER_RUN_ATRANDOM);
                            }
                            if (adLoading) {
                                changeT1 = changeT2;
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                };

                changeThread.start();
            }
        }
    }

    /**
     * A null listener stops all host callbacks; the lock keeps this swap from racing a callback on
     * another thread.
     */
    public void setMenueAdLayoutListener(MenueAdLayoutListener menueAdLayoutListener) {
        synchronized (adListenerLock) {
            this.menueAdLayoutListener = menueAdLayoutListener;
        }
    }

    /**
     * Focus loss pauses rotation and regaining focus resumes it; the interval keeps counting
     * meanwhile.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            isPause = false;
        } else {
            isPause = true;
        }
    }

    /**
     * This must be called to end the rotation thread and release the bridges. Clearing the
     * listener first means no callbacks reach the host during teardown.
     */
    public void onDestroy() {
        synchronized (adListenerLock) {
            menueAdLayoutListener = null;
        }
        if (currentAdBridge != null) {
            currentAdBridge.destroy();
        }
        // Skips the last bridge when it is the current one, so a bridge is not destroyed twice
        // here.
        if (lastAdBridge != null && lastAdBridge != currentAdBridge) {
            lastAdBridge.destroy();
        }
        // Batch bridges already destroyed above as current or last are skipped.
        for (MenueAdBridge bridge : simultaneousBridges.values()) {
            if (bridge != currentAdBridge && bridge != lastAdBridge) {
                bridge.destroy();
            }
        }
        // Ends the rotation loop within one 500 ms sleep and makes the handler drop any message
        // still queued.
        isLive = false;
    }


}
