/*
 * Picks an ad-network adapter for an SDKBean's code and defines the lifecycle every adapter
 * shares. The factory builds HouseAdBridge directly and loads the other adapters reflectively by
 * class name. Subclasses create their view in getAdView and report results to the
 * MenueAdBridgeListener. They also run a Timer whose task calls postTimeOut, so that timeOut runs
 * on the main thread. The timeOut flag, set by stop or destroy, and isDied, set once a result is
 * reported, decide whether a later callback still reaches the listener.
 */
package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Timer;

abstract class MenueAdBridge {
	/**
	 * Set by stop() and destroy(); subclasses check it before forwarding a result, so callbacks
	 * arriving afterwards are dropped.
	 */
	boolean timeOut = false;
	/**
	 * Set by a subclass once it has reported a result, so its timeOut() does not report a second
	 * failure.
	 */
	boolean isDied = false;
	SDKBean sdkBean;
	MenueAdBridgeListener adListener;
	/**
	 * Created by subclasses in getAdView; may still be null, which is why destroy checks it before
	 * cancelling.
	 */
	Timer timer;
	public MenueAdBridge(SDKBean sdkBean){
		this.sdkBean = sdkBean;
	}

	/**
	 * HOUSE_AD and any unrecognised code get a HouseAdBridge; the other codes go through
	 * initMenueAdBridge, so for them the result is null if that class cannot be loaded or built.
	 */
	public static MenueAdBridge getMenueAdBridge(SDKBean sdkBean){
		MenueAdBridge tmpMenueAdBridge = null;
		 int sdkCode= sdkBean.getSdkCode();
		 try{
		 switch (sdkCode) {
		 case SDKList.HOUSE_AD:
			 tmpMenueAdBridge = new HouseAdBridge(sdkBean);
			 break;	
		 case SDKList.APK_EXCHANGE:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.ApkExchangeBridge", sdkBean);
			 break;	 
		 case SDKList.ADMOB_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmobBridge", sdkBean);
			 break;	
		 case SDKList.MOPUB_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MoPubBridge", sdkBean);
			 break;	
		 case SDKList.MOBCLIX_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MobclixBridge", sdkBean);
			 break;
		 case SDKList.ADMARVEL_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmarvelBridge", sdkBean);
			 break;
		 case SDKList.MILLENNIAL_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MillennialBridge", sdkBean);
			 break;
		 case SDKList.AMOAD_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.JaAmoadBridge", sdkBean);
			 break;
		 case SDKList.ADLANTIS_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.JaAdlantisBridge", sdkBean);
			 break;
		 case SDKList.IMOBILE_AD:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.JaIMobileBridge", sdkBean);
			break;
		 default:
			 tmpMenueAdBridge = new HouseAdBridge(sdkBean);
		 }
		 }catch(VerifyError ve){
			 ve.printStackTrace();
			 tmpMenueAdBridge = new HouseAdBridge(sdkBean);
		 }
		return tmpMenueAdBridge;
	}
	
	/**
	 * Needs a public constructor taking exactly one SDKBean. Any Exception from the lookup, the
	 * constructor or the cast is printed and null is returned.
	 */
	private static MenueAdBridge initMenueAdBridge(String className, SDKBean sdkBean){
		MenueAdBridge tmpMenueAdBridge = null;
		Class<?> adClass;
		try {
			adClass = Class.forName(className);
			Constructor<?> adConstructor = adClass.getConstructor(SDKBean.class);
			tmpMenueAdBridge = (MenueAdBridge) adConstructor.newInstance(sdkBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tmpMenueAdBridge;
	}
	
	public abstract View getAdView(Context context,Map<String, String> targetParams);
	public abstract View getCurrentView();
	abstract void timeOut();

	/** Runs timeOut() on the main looper, where the views and the layout's listener live. */
	void postTimeOut() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				timeOut();
			}
		});
	}
	protected void setMenueAdBridgeListener(MenueAdBridgeListener adListener){
		this.adListener = adListener;
	}
	
	/**
	 * After this, results and timeOut() can no longer reach a listener, because the flag is set
	 * and the listener reference is cleared; the timer task is cancelled only if one was created.
	 */
	public void destroy(){
		timeOut = true;
		if(adListener != null){
			adListener = null;
		}
		if(timer != null){
			timer.cancel();
		}
	}
	public void stop(){
		timeOut = true;
	}
	
	public SDKBean getSdkBean(){
		return sdkBean;
	}
}
