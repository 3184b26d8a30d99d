/*
 * Polls every half second and asks the panel for a new ad once intervalSeconds pass while its
 * window has focus; the loop ends when running turns false.
 */
package fm.menue.apk.exchange;

final class ViewRefreshThread extends Thread {
	private ApkExchangeView exchangeView;
	
	ViewRefreshThread(ApkExchangeView exchangeView) {
		this.exchangeView = exchangeView;
	}

	public final void run() {
		while (exchangeView.running) {
			exchangeView.currentTime = System.currentTimeMillis();
			if ((exchangeView.currentTime - exchangeView.lastRefreshTime > exchangeView.intervalSeconds * 1000) && (!exchangeView.unfocused)) {
				exchangeView.freshApkExchange();
				exchangeView.lastRefreshTime = exchangeView.currentTime;
				exchangeView.lastFlushTime = exchangeView.lastRefreshTime;
			}
			// Pinning lastRefreshTime holds the interval while a request is out; ten seconds after
			// the last refresh the flag is cleared.
			if (exchangeView.requestInFlight) {
				exchangeView.lastRefreshTime = exchangeView.currentTime;
				if (exchangeView.lastRefreshTime - exchangeView.lastFlushTime > 10 * 1000) {
					exchangeView.requestInFlight = false;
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
