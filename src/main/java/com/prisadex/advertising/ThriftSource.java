/*
 * Gets a Thrift-binary ad response, either from an HTTP ad server or from a local file whose path
 * is held in sourceUrl, and turns each ad in it into a download task. retrieveAds runs
 * retrieveTask on a new thread. requestFromServer appends buildQueryString to sourceUrl, holds a
 * partial wake lock during the GET and passes the body to processResponse. processResponse
 * deserializes the body, starts downloads for items not already cached and reports progress to
 * AdManager through numbered messages. willShutdown sets a flag that processResponse checks before
 * it queues more ads.
 */
package com.prisadex.advertising;

import android.content.Context;
import android.os.PowerManager;
import android.util.DisplayMetrics;

import com.prisadex.analytics.BinaryResponseHandler;
import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftSource implements AdSource {
	Context context;
	/**
	 * readFromFile also uses this value as a file path, and setSource replaces it.
	 */
	String sourceUrl = "http://a.medialytics.com/ad";
	private boolean shuttingDown = false;
	private Runnable retrieveTask = new AdRequestRunnable(this);
	/**
	 * Kept between requests, so a lock that is still held is reused instead of replaced.
	 */
	PowerManager.WakeLock wakeLock;

	/**
	 * Construct a new HTTP AdSource.
	 */
	public ThriftSource(Context context) {
		this.context = context;
	}

	/**
	 * Constructs the query string for the ad request.
	 * 
	 * @return the query string, or null if it could not be encoded
	 */
	static String buildQueryString() {
		AdManager am = AdManager.getInstance();
		String appId = am.mService.getApplicationId();
		String appVersion = am.mService.getApplicationVersion();
		String udid = DeviceUtils.encode(DeviceUtils.getDeviceId());
		String buildVersion = "2.2.9.1";
		DisplayMetrics metrics = new DisplayMetrics();
		DeviceUtils.getDisplay().getMetrics(metrics);
		// The same width-by-height string fills both AR and SR; for example, a 1080 by 1920
		// display gives "1080x1920".
		String screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		double[] loc = DeviceUtils.getLocation();
		// Locale.US keeps a dot as the decimal separator, and %f prints six decimals, so 12.5
		// becomes "12.500000". appID and udid are inserted as given, while the other text values
		// are URL-encoded.
		String format = "?appID=%s&appv=%s&p=2&build=%s&AR=%s&SR=%s&udid=%s&lat=%f&lon=%f&d=%s&v=%s";
		String result = null;
		try {
			result = String.format(Locale.US, format, appId, URLEncoder.encode(appVersion, "UTF-8"), buildVersion,
					screenResolution, screenResolution, udid, loc[0], loc[1],
					URLEncoder.encode(AndroidInfo.ANDROID_DEVICE, "utf-8"),
					URLEncoder.encode(AndroidInfo.ANDROID_VERSION, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// On this failure result stays null, and null is returned.
			AdDownloadTask.logDebug("UTF-8 is not a supported encoding on this device: " + e.toString());
		}
		return result;
	}

	/**
	 * Check the response to our ad request and start downloading the
	 * impressions
	 * 
	 * @param response
	 *            response from the ad server
	 */
	final void processResponse(byte[] response) {
		AdManager am = AdManager.getInstance();
		MMSlotZeroResponse msg = new MMSlotZeroResponse();
		try {
			TDeserializer d = new TDeserializer(new TBinaryProtocol.Factory());
			// A body that does not deserialize stops here with message 2, and no ads are queued.
			d.deserialize(msg, response);
		} catch (TException e1) {
			am.sendMessage(2, "Could not process thrift: " + e1.toString());
			return;
		}
		AdDownloadTask.logInfo("Advertisements in response: " + msg.getAdDownloadsSize());
		Iterator<MMAdDownload> iterator = msg.getAdDownloadsIterator();
		List<AdDownloadItem> list = new ArrayList<AdDownloadItem>();
		AdCollector collector = new AdCollector();
		while (iterator.hasNext()) {
			AdDownloadItem item = AdDownloadItem.fromDownload(iterator.next());
			if (!shuttingDown) {
				// An item the collector's cache already contains is marked cached instead of
				// downloaded again, but it is still added to the cache.
				if (!collector.cache.contains(item)) {
					new AdDownloadTask(item).execute();
				} else {
					item.markCached(true);
				}
				collector.cache.add(item);
				AdDownloadTask.logDebug("Loaded advertisement: " + item.getName());
			}
		}
		// After shutdown, collector.finish is skipped, but message 3 is still sent.
		if (!shuttingDown) {
			collector.finish();
		}
		am.sendMessage(3, null);
	}

	/**
	 * Requests ads from the ad server over HTTP, holding a partial wake lock
	 * while the request runs.
	 */
	static void requestFromServer(ThriftSource source) {
		AdManager am = AdManager.getInstance();
		if (!DeviceUtils.isNetworkAvailable()) {
			AdDownloadTask.logInfo("No network connection. Cannot complete ad server request...");
			am.sendMessage(1, null);
		} else {
			String url = source.sourceUrl.concat(buildQueryString());
			AdDownloadTask.logInfo("Ad Server URL: " + url);
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			BinaryResponseHandler handler = new BinaryResponseHandler();
			// A new lock is created only when none is held. A SecurityException, such as a missing
			// wake-lock permission, is logged, and the request goes ahead without the lock.
			if (source.wakeLock == null || !source.wakeLock.isHeld()) {
				source.wakeLock = ((PowerManager) source.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PrisadexUniversalSDK");
				try {
					source.wakeLock.acquire();
				} catch (SecurityException e) {
					AdDownloadTask.logError("Unable to acquire the partial wake lock..." + e.toString());
				}
			}
			byte[] body;
			try {
				body = client.execute(get, handler);
			} catch (ClientProtocolException e) {
				AdDownloadTask.logError("Error processing ad server response: " + e.toString());
				body = null;
			} catch (IOException e) {
				AdDownloadTask.logError("Error processing ad server response: " + e.toString());
				body = null;
			}
			// A new client is built for each request, so its connections are closed here.
			client.getConnectionManager().shutdown();
			// A body of zero or one byte counts as empty and sends message 3, the same message
			// sent after a processed response.
			if (body != null && body.length > 1) {
				source.processResponse(body);
			} else {
				AdDownloadTask.logDebug("Empty response returned from the ad server");
				am.sendMessage(3, null);
			}
			// Releases only when the lock is held, which covers a failed acquire.
			if (source.wakeLock != null && source.wakeLock.isHeld()) {
				source.wakeLock.release();
			}
		}
	}

	/**
	 * Reads a serialized ad response from the local file named by the source.
	 */
	static void readFromFile(ThriftSource source) {
		AdManager am = AdManager.getInstance();
		File file = new File(source.sourceUrl);
		if (file.exists()) {
			try {
				FileInputStream stream = new FileInputStream(file);
				// The buffer is sized from the file length cast to int.
				byte[] bytes = new byte[(int) file.length()];
				stream.read(bytes);
				stream.close();
				source.processResponse(bytes);
			} catch (IOException e) {
				am.sendMessage(2, "Error reading source: " + e.toString());
			}
		} else {
			am.sendMessage(2, "DataSource does not exist: " + source.sourceUrl);
		}
	}

	public String getSource() {
		return sourceUrl + buildQueryString();
	}

	public void pauseDownloads() {
	}

	public void resumeDownloads() {
	}

	/**
	 * Each call starts its own thread, and nothing here stops retrievals from overlapping.
	 */
	@Override
	public void retrieveAds() {
		new Thread(retrieveTask).start();
	}

	@Override
	public void setSource(String source) {
		sourceUrl = source;
	}

	@Override
	public void willShutdown() {
		// This only stops new downloads being queued in processResponse; a request already running
		// still completes and sends its messages.
		shuttingDown = true;
	}
}
