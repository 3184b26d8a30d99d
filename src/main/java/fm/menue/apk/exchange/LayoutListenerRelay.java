/*
 * Forwards the panel's callbacks to the layout's own listener under the layout's lock; a received
 * ad also makes the layout show the panel first.
 */
package fm.menue.apk.exchange;

final class LayoutListenerRelay implements ApkExchangeListener {
  
  private ApkExchangeLayout layout;

  LayoutListenerRelay(ApkExchangeLayout layout) {
    this.layout = layout;
  }

  public final void onClickApkExchange(ApkExchangeView adView) {
    synchronized (layout.lock) {
      if (layout.exchangeListener != null) {
        layout.exchangeListener.onClickApkExchange(adView);
      }
    }
  }

  public final void onFailedToReceiveApkExchange(ApkExchangeView adView) {
    synchronized (layout.lock) {
      if (layout.exchangeListener != null) {
        layout.exchangeListener.onFailedToReceiveApkExchange(adView);
      }
    }
  }

  public final void onReceiveApkExchange(ApkExchangeView adView) {
    // Shown before notifying, so the listener sees the panel already in place.
    layout.showExchangeView();
    synchronized (layout.lock) {
      if (layout.exchangeListener != null) {
        layout.exchangeListener.onReceiveApkExchange(adView);
      }
    }
  }
  
}
