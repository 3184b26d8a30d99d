// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Downloads one ad into the app's cache folder, on its own thread. */
class AdDownloadTask {
	private final AdDownloadItem item;

	AdDownloadTask(AdDownloadItem item) {
		this.item = item;
	}

	void execute() {
		final File target = new File(AdManager.getInstance().context.getCacheDir(), item.getName());
		new Thread(new Runnable() {
			public void run() {
				try (InputStream in = new URL(item.url).openStream()) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
					logInfo("Downloaded advertisement: " + item.getName());
				} catch (Exception e) {
					logError("Could not download " + item.url + ": " + e);
				}
			}
		}).start();
	}

	static void logDebug(String message) {
		Log.d(AdManager.TAG, message);
	}

	static void logInfo(String message) {
		Log.i(AdManager.TAG, message);
	}

	static void logError(String message) {
		Log.e(AdManager.TAG, message);
	}
}
