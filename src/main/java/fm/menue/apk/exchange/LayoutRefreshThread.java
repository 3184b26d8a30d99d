/*
 * Polls every half second and posts a refresh to the layout's handler once intervalSeconds pass
 * while the window has focus.
 */
package fm.menue.apk.exchange;

final class LayoutRefreshThread extends Thread {
	private ApkExchangeLayout layout;
	
	LayoutRefreshThread(ApkExchangeLayout layout) {
		this.layout = layout;
	}

	public final void run() {
		while (layout.running) {
			layout.currentTime = System.currentTimeMillis();
			if ((layout.currentTime - layout.lastRefreshTime > layout.intervalSeconds * 1000) && (!layout.unfocused)) { // when the
																						// layout
																						// is not be
																						// covered,it
																						// will be
																						// flushed
				layout.handler.sendEmptyMessage(1);
				layout.lastRefreshTime = layout.currentTime;
				layout.lastFlushTime = layout.lastRefreshTime;
			}
			// While a swap is pending the interval is held by pinning lastRefreshTime; ten seconds
			// after the last refresh the flag is dropped.
			if (layout.requestPending) {
				layout.lastRefreshTime = layout.currentTime;
				if (layout.lastRefreshTime - layout.lastFlushTime > 10 * 1000) {
					layout.requestPending = false;
				}
			}
			try {
			  Thread.sleep(500);
			} catch (InterruptedException e) {
			  e.printStackTrace();
			}
		}
	}
}
