/*
 * Handles a tap on the ad panel: it opens the current ad's URL with a view intent, posts a click
 * record on a background thread, then tells the panel's listener. The URL and ad id come from
 * adData, which the panel's message handler replaces whenever a new ad arrives.
 */
package fm.menue.apk.exchange;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

final class AdClickListener implements View.OnClickListener {

  private ApkExchangeView exchangeView;

  AdClickListener(ApkExchangeView exchangeView) {
    this.exchangeView = exchangeView;
  }

  public final void onClick(View view) {
    // Image-only ads are decoded with a null URL, so tapping one only logs this and sends no click
    // record.
    if (exchangeView.adData == null || exchangeView.adData.getUrl() == null) {
      Log.e("Apk Exchange", "No ad exchange data");
    } else {
      try {
        Uri uri = Uri.parse(exchangeView.adData.getUrl());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        exchangeView.getContext().startActivity(intent);
      } catch (ActivityNotFoundException ex) {
        Log.e("Apk Exchange", ex.toString());
      }

      /* 获取执行点击时的点击记录，并进行服务器端上传 */
      int adId = exchangeView.adData.getAdId();
	  JSONObject object = new JSONObject();
	  try {
		object.put("adId", adId);
		object.put("IMEI", exchangeView.deviceId);
		object.put("appKey",exchangeView.appKey);
	  } catch (JSONException e) {
		e.printStackTrace();
	  }
      // Only a missing handler activity is caught above, so the click record is still sent in that
      // case.
      ApkExchangeRequest clickRequest =
        new ApkExchangeRequest(2, "http://adserver.example/AdExchange/request_clickRecSave.action", object.toString(), null);
      new Thread(clickRequest).start();

      synchronized (exchangeView.lock) {
        if (exchangeView.listener != null) {
          exchangeView.listener.onClickApkExchange(exchangeView);
        }
      }
    }
  }
}
