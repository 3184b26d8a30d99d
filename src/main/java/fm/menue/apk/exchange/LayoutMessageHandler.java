/*
 * Picks which view the layout shows each time message 1 arrives, drawing a number below
 * exchangeRate + adRate: values below exchangeRate pick the panel, the rest pick the ad network
 * view.
 */
package fm.menue.apk.exchange;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LayoutMessageHandler extends Handler {

  private ApkExchangeLayout layout;

  LayoutMessageHandler(ApkExchangeLayout layout) {
    this.layout = layout;
  }

  public final void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
        layout.requestPending = true;
        int rateAll = layout.exchangeRate + layout.adRate;
        int randomNum = layout.random.nextInt(rateAll);
        Log.i("Apk Exchange", "rateAll:" + rateAll + ";randomNum:" + randomNum);
        // Zero falls to the last branch, so the panel takes values 0 to exchangeRate - 1; with
        // rates 1 and 1, a draw of 0 shows the panel and 1 the ad view.
        if (randomNum > 0 && randomNum < layout.exchangeRate) {
          layout.switchToExchange();
          Log.i("Apk Exchange", "change to apk exchange");
        } else if (randomNum >= layout.exchangeRate && randomNum < rateAll) {
          layout.showingMode = 2;
          if (layout.integrateAdListener != null) {
            layout.integrateAdListener.needFlush();
          } else {
            if (layout.currentView != null) {
              if (layout.currentView == layout.exchangeView) {
                layout.removeView(layout.currentView);
                layout.currentView = layout.adView;
                layout.addView(layout.currentView);
              }
            } else {
              layout.currentView = layout.adView;
              layout.addView(layout.currentView);
            }
			layout.requestPending = false;
          }
          Log.i("Apk Exchange", "change to adview");
        } else {
          layout.switchToExchange();
          Log.i("Apk Exchange", "change to apk exchange");
        }
        break;
    }
  }
}
