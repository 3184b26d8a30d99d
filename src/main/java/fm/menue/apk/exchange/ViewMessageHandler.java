/*
 * Runs the panel's two handler messages on its looper thread: 1 starts an ad request, 2 replaces
 * the panel's children with views built from a decoded AdData. Type 1 ads get an icon, a two-line
 * description, a small caption and a download icon on the right; type 2 ads get the image alone.
 * Only after the views are in place does it store the AdData, which click handling reads, and
 * notify the listener.
 */
package fm.menue.apk.exchange;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

final class ViewMessageHandler extends Handler {

  private ApkExchangeView exchangeView;

  ViewMessageHandler(ApkExchangeView exchangeView) {
    this.exchangeView = exchangeView;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:// request ad
        // requestAd runs here, on the looper thread, and only starts the network thread.
        exchangeView.requester.requestAd();
        break;
      case 2:// set ad data
        // Message 2 is only sent by AdRequester.handleResponse after a successful decode, so obj
        // is an AdData.
        AdData adData = (AdData)msg.obj;
        if (adData.getType() == 1) {
          RelativeLayout ll = new RelativeLayout(exchangeView.getContext());
          ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));

          LinearLayout ll_img_txt = new LinearLayout(exchangeView.getContext());
          LayoutParams ll_img_txt_lp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
          ll_img_txt.setLayoutParams(ll_img_txt_lp);

          LayoutParams imgLp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
          ImageView imgView = new ImageView(exchangeView.getContext());
          // Ids 17 to 20 name the icon, download image and two captions; the text block's LEFT_OF
          // rule refers to 18.
          imgView.setId(17);
          imgView.setPadding(8, 2, 3, 2);
          imgView.setLayoutParams(imgLp);
          Bitmap bitMap = null;
          bitMap = BitmapFactory.decodeByteArray(adData.getImageData(), 0, adData.getImageData().length);
          // An image that fails to decode reports failure and leaves the previous ad's views and
          // adData untouched.
          if (bitMap == null) {
            exchangeView.requester.reportFailure(new Exception("Decode APK Exchange image is Failed"));
            break;
          }

          // Divides the bitmap's density by the screen density factor: a bitmap marked 320 on a
          // screen with factor 2.0 becomes 160, and the int cast drops any fraction.
          int density = (int)(bitMap.getDensity() / exchangeView.density);
          bitMap.setDensity(density);
          imgView.setImageBitmap(bitMap);
          ll_img_txt.addView(imgView);

          LayoutParams llTxt_lp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
          LinearLayout llTxt = new LinearLayout(exchangeView.getContext());
          llTxt.setOrientation(LinearLayout.VERTICAL);
          llTxt.setLayoutParams(llTxt_lp);

          LayoutParams txtmlLp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          TextView txtView = new TextView(exchangeView.getContext());
          txtView.setId(19);
          txtView.setTextColor(ColorStateList.valueOf(Color.WHITE));
          // The description is capped at two lines and ellipsized at the end; the caption below is
          // one line at size 10.
          txtView.setEllipsize(TextUtils.TruncateAt.END);
          txtView.setMaxLines(2);
          txtView.setTextSize(14);
          txtView.setPadding(3, 2, 3, 2);
          txtView.setLayoutParams(txtmlLp);
          txtView.setGravity(Gravity.CENTER_HORIZONTAL);

          txtView.setText(adData.getDescription());
          llTxt.addView(txtView);

          LayoutParams txtslLp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          TextView txtsView = new TextView(exchangeView.getContext());
          txtsView.setId(20);
          txtsView.setTextColor(ColorStateList.valueOf(Color.WHITE));
          txtsView.setEllipsize(TextUtils.TruncateAt.END);
          txtsView.setSingleLine(true);
          txtsView.setTextSize(10);
          txtsView.setPadding(1, 1, 1, 1);
          txtsView.setLayoutParams(txtslLp);
          txtsView.setGravity(Gravity.RIGHT);

          txtsView.setText("Apk Exchange");
          llTxt.addView(txtsView);

          ll_img_txt.addView(llTxt);

          ImageView downView = new ImageView(exchangeView.getContext());
          downView.setId(18);
          // The download icon is loaded from a resource beside these classes and given the same
          // density as the ad image.
          Bitmap downBitMap = exchangeView.loadBitmap("download.png");
          downBitMap.setDensity(density);
          downView.setImageBitmap(downBitMap);
          LayoutParams downLp = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          downLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          // -1 is RelativeLayout's TRUE value, so this centres the icon vertically.
          downLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
          downView.setPadding(8, 2, 5, 0);

          LayoutParams rl_img_txt = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          rl_img_txt.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          // Keeps the image-and-text block from running under the download icon, whose id is 18.
          rl_img_txt.addRule(RelativeLayout.LEFT_OF, 18);
          rl_img_txt.addRule(RelativeLayout.CENTER_VERTICAL, -1);

          ll.addView(ll_img_txt, rl_img_txt);
          ll.addView(downView, downLp);
          // The old ad's views are removed only once the new layout is complete.
          exchangeView.removeAllViews();
          exchangeView.addView(ll);
        } else if (adData.getType() == 2) {
          RelativeLayout ll = new RelativeLayout(exchangeView.getContext());
          ll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT));
          ImageView imgView = new ImageView(exchangeView.getContext());
          Bitmap bitMap = null;
          bitMap = BitmapFactory.decodeByteArray(adData.getImageData(), 0, adData.getImageData().length);
          if (bitMap == null) {
            exchangeView.requester.reportFailure(new Exception("Decode APK Exchange image is Failed"));
            break;
          }

          // Same density scaling as the type 1 branch.
          int density = (int)(bitMap.getDensity() / exchangeView.density);
          bitMap.setDensity(density);
          imgView.setImageBitmap(bitMap);
          ll.addView(imgView);
          exchangeView.removeAllViews();
          exchangeView.addView(ll);
        }
        // Stored after drawing; a failed image decode breaks out above and never reaches here.
        exchangeView.adData = adData;

        // The listener may be the layout's relay, which in turn makes the layout show this panel.
        synchronized (exchangeView.lock) {
          if (exchangeView.listener != null) {
            exchangeView.listener.onReceiveApkExchange(exchangeView);
          }
        }

        break;
    }
  }
}
