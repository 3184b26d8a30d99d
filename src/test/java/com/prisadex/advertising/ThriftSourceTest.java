/*
 * Tests the ad source against a local HTTP server and against files, judging progress by the lines
 * it logs and by the request paths the server records. The server answers /ad with whatever answer
 * holds when the request arrives, so a test can change the reply between retrievals, and any other
 * path with two bytes, which the source saves as image files in the cache directory. retrieve sets
 * where ads come from, starts a retrieval and polls the log for a line with the given start.
 * Requests go into a synchronized list because the server's handler threads add to it.
 */
package com.prisadex.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.prisadex.thrift.MMAdDownload;
import com.prisadex.thrift.MMSlotZeroResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThriftSourceTest {
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	HttpServer server;
	String base;
	byte[] answer;
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	ThriftSource source = new ThriftSource(activity);

	@Before
	public void setUp() throws Exception {
		// The app id and version given here appear as appID=app1 and appv=1.0 in the request
		// checked below.
		AdManager.getInstance("app1", "1.0").setCurrentActivity(activity);
		// Port 0 lets the system pick a free port, which is read back for base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = exchange.getRequestURI().getPath().equals("/ad") ? answer : new byte[] { 7, 7 };
			// A length of -1 tells the server there is no body, which is how an empty answer
			// reaches the source.
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Built after the server starts because the download URLs contain its port; a1 is listed
		// twice, so three entries name two distinct images.
		answer = new TSerializer(new TBinaryProtocol.Factory()).serialize(new MMSlotZeroResponse(
				Arrays.asList(new MMAdDownload("a1", "a1.png", base + "/img/a1"),
						new MMAdDownload("b1", "b1.png", base + "/img/b1"),
						new MMAdDownload("a1", "a1.png", base + "/img/a1"))));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static List<String> logs() {
		return ShadowLog.getLogsForTag("Prisadex").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Up to 250 checks 20 ms apart, about 5 s, then one last check that fails the test if the
		// condition still does not hold.
		for (int k = 0; k < 250 && !condition.call(); k++) {
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	void retrieve(String from, final String until) throws Exception {
		source.setSource(from);
		source.retrieveAds();
		await(() -> logs().stream().anyMatch(m -> m.startsWith(until)));
	}

	@Test
	public void adsFromTheServerAreDownloadedOnceEach() throws Exception {
		Locale locale = Locale.getDefault();
		// A German default locale writes decimals with a comma; the lat and lon check shows the
		// query keeps a dot. The old locale is put back even on failure.
		Locale.setDefault(Locale.GERMANY);
		try {
			retrieve(base + "/ad", "message 3");
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(requests.get(0), requests.get(0).startsWith("/ad?appID=app1&appv=1.0&p=2&build=2.2.9.1&AR=320x470&SR=320x470&udid="));
		assertTrue(requests.get(0), requests.get(0).contains("&lat=0.000000&lon=0.000000&d="));
		assertTrue(logs().contains("Collected 3 advertisements, 1 cached"));
		final File cache = activity.getCacheDir();
		await(() -> new File(cache, "a1.png").length() == 2 && new File(cache, "b1.png").length() == 2);
		Thread.sleep(100);
		// One request for /ad and one per distinct image, so a1 is fetched once though listed
		// twice; the 100 ms wait gives any extra request time to show up.
		assertEquals(3, requests.size());
	}

	@Test
	public void adsFromAFileAreReadTheSameWay() throws Exception {
		File file = new File(activity.getFilesDir(), "ads.bin");
		Files.write(file.toPath(), answer);
		retrieve(file.getPath(), "message 3");
		assertTrue(logs().contains("Collected 3 advertisements, 1 cached"));
		ShadowLog.clear();
		// The .missing suffix names a file that does not exist.
		retrieve(file.getPath() + ".missing", "message 2: DataSource does not exist");
	}

	@Test
	public void badAnswersAndNoNetworkAreReported() throws Exception {
		answer = new byte[0];
		// An empty answer goes out with no body at all.
		retrieve(base + "/ad", "message 3");
		assertTrue(logs().contains("Empty response returned from the ad server"));
		answer = new byte[] { 0x0F, 0, 1, 0x0C, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		retrieve(base + "/ad", "message 2: Could not process thrift");
		// With no active network this retrieval makes no request, so the count stays at the two
		// made above.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ShadowLog.clear();
		retrieve(base + "/ad", "message 1");
		assertEquals(2, requests.size());
	}

	@Test
	public void nothingIsDownloadedWhileShuttingDown() throws Exception {
		// Shutting down before the retrieval: the ad request still goes out, but no image is
		// fetched and nothing is collected.
		source.willShutdown();
		retrieve(base + "/ad", "message 3");
		Thread.sleep(100);
		assertEquals(1, requests.size());
		assertFalse(logs().stream().anyMatch(m -> m.startsWith("Collected")));
	}
}
