/*
 * Builds the ad request and turns its outcome into either a message for the panel's handler or a
 * failure callback. requestAd runs on the handler's thread and starts a network thread, which
 * calls back into handleResponse or reportFailure; requestInFlight stays true from the request
 * until one of those paths clears it.
 */
package fm.menue.apk.exchange;

import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class AdRequester {

  final ApkExchangeView exchangeView;

  AdRequester(ApkExchangeView exchangeView) {
    this.exchangeView = exchangeView;
  }

  /**
   * 发送广告请求，获取服务端广告信息
   */
  public void requestAd() {
	exchangeView.requestInFlight = true;
	String language = exchangeView.getContext().getResources().getConfiguration().locale.getLanguage();
	// Falls back to "en" when the locale gives an empty language code.
	if (language == null || language.length() == 0)
		language = "en";
	JSONObject object = new JSONObject();
	try {
	  object.put("language", language);
	  object.put("version", "1");
	  object.put("appKey", exchangeView.appKey);
	} catch (JSONException e1) {
	  e1.printStackTrace();
	}
	ApkExchangeRequest adRequest = new ApkExchangeRequest(1, "http://adserver.example/AdExchange/request_adRequsetFind.action", object.toString(), exchangeView.requester);
	new Thread(adRequest).start();
  }

  /**
   * 请求广告信息时发生异常或错误的回调方法
   * 
   * @param e 发生的异常
   */
  public void reportFailure(Exception e) {
    Log.e("Apk Exchange", e.toString());
    
    // Called from the network thread and also from the handler when an image fails to decode, so
    // the listener is read under the panel's lock.
    synchronized (exchangeView.lock) {
      if (exchangeView.listener != null) {
        exchangeView.listener.onFailedToReceiveApkExchange(exchangeView);
      }
    }
	exchangeView.requestInFlight = false;
  }

  /**
   * 当向服务端获取广告信息成功时的回调方法：解码广告实体，如果成功的话，向消息队列推送消息
   * 
   * @param response 从服务器端获取到的广告信息实体
   */
  public void handleResponse(byte[] response) {
    if (response == null || response.length == 0) {
      reportFailure(
        new Exception("Get APK Exchange data is Failed"));
    } else {
      AdResponseDecoder decoder = new AdResponseDecoder();
      boolean result = false;
      try {
        result = decoder.decode(response);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if (result) {
        AdData adData = decoder.getResult();
        // Decoding happens here on the network thread; the view is built on the handler's thread,
        // which receives the AdData as message 2.
        Message message = new Message();
        message.what = 2;
        message.obj = adData;
        exchangeView.handler.sendMessage(message);
		exchangeView.requestInFlight = false;
      } else {
        reportFailure(new Exception("Decode APK Exchange data is Failed"));
      }
    }
  }
}
