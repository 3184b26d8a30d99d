/*
 * Reports ad-driven installs from package broadcasts. On PACKAGE_ADDED it strips the "package:"
 * prefix and asks AdManager for a stored click record for that package. If the click is at least
 * 24 hours old, the record is discarded. Otherwise the app ID, ad ID and device language are
 * posted to the install-record endpoint on a new thread, and then the record is discarded.
 */
package cn.brirovia.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.http.HttpHandler;
import cn.brirovia.ad.manager.AdManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CVRReceiver extends BroadcastReceiver{
	private final String TAG="MenueAd";
	//24小时
	private static final long FAILED_CLICK_TIME=24*60*60*1000;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String installPackage=intent.getDataString();
			if(installPackage.startsWith("package:")){
				// For example, "package:com.example.app" becomes "com.example.app". Data without
				// the prefix is used as is.
				installPackage=installPackage.substring("package:".length(), installPackage.length());
			}
			CVRAction cvrAction=AdManager.getCVRAction(installPackage);
			if (cvrAction!=null) {
				long clickTime=cvrAction.getClickTime();
				long currentTime=System.currentTimeMillis();
				//点击时间超过24小时，标记删除
				if(currentTime-clickTime>=FAILED_CLICK_TIME){
					AdManager.destroyCVR(installPackage);
				}else {
					String language=context.getResources().getConfiguration().locale.getLanguage();
					// An empty locale language falls back to "en".
					if(language==null || language.length()==0)
						language="en";
					JSONObject jsonParam=new JSONObject();
					try {
						jsonParam.put("appId", cvrAction.getAppId());
						jsonParam.put("adId", cvrAction.getAdId());
						jsonParam.put("language", language);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String installUrl="http://ads.example/bbmf/application_installRecord.action";
					// The post runs on its own thread because onReceive runs on the main thread.
					// The record is removed right after the thread starts, without waiting for the
					// outcome.
					HttpHandler httpHandler = new HttpHandler(installUrl,jsonParam.toString(), null);
						new Thread(httpHandler).start();
					AdManager.destroyCVR(installPackage);
				}
			}
		}
	}
}
