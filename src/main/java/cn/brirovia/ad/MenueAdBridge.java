package cn.brirovia.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.brirovia.ad.content.SDKBean;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Timer;

abstract class MenueAdBridge {
	boolean timeOut = false;
	boolean isDied = false;
	SDKBean sdkBean;
	MenueAdBridgeListener adListener;
	Timer timer;
	public MenueAdBridge(SDKBean sdkBean){
		this.sdkBean = sdkBean;
	}

	public static MenueAdBridge getMenueAdBridge(SDKBean sdkBean){
		MenueAdBridge tmpMenueAdBridge = null;
		 int sdkCode= sdkBean.getSdkCode();
		 try{
		 switch (sdkCode) {
		 case 1:
			 tmpMenueAdBridge = new HouseAdBridge(sdkBean);
			 break;	
		 case 2:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.ApkExchangeBridge", sdkBean);
			 break;	 
		 case 3:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmobBridge", sdkBean);
			 break;	
		 case 4:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MoPubBridge", sdkBean);
			 break;	
		 case 5:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MobclixBridge", sdkBean);
			 break;
		 case 6:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.AdmarvelBridge", sdkBean);
			 break;
		 case 7:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.MillennialBridge", sdkBean);
			 break;
		 case 8:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.JaAmoadBridge", sdkBean);
			 break;
		 case 9:
			 tmpMenueAdBridge = initMenueAdBridge("cn.brirovia.ad.JaAdlantisBridge", sdkBean);
			 break;
		 case 10:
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
