/*
 * Runs the ad layer end to end under Robolectric against a local AdServer that each test starts
 * from its own Properties. The JVM proxy settings route the app's HTTP to it, and server.records
 * are counted to check which requests went out. Layouts and bridges report through listeners that
 * append to heard, and await drains the main looper until the expected entries arrive. tearDown
 * destroys every layout and stops the server, so no rotation outlives its test.
 */
package cn.brirovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import cn.brirovia.ad.content.CVRAction;
import cn.brirovia.ad.content.SDKBean;
import cn.brirovia.ad.content.SDKList;
import cn.brirovia.ad.decode.AdHeaderDecode;
import cn.brirovia.ad.decode.HouseAdDecode;
import cn.brirovia.ad.manager.AdManager;
import cn.brirovia.lockscreen.Lock;
import cn.brirovia.lockscreen.R;
import standin.AdServer;

/**
 * Native graphics, so that windows are laid out and visible as on a device: the house ad loads
 * only once its view's window shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenueAdTest {
	Properties data;
	AdServer server;
	Activity activity;
	List<MenueAdLayout> layouts = new ArrayList<MenueAdLayout>();
	/**
	 * Synchronized because the test thread reads it while callbacks append to it.
	 */
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	/** The ad server stand-in with its default data, less its network list. */
	public static Properties data() throws Exception {
		Properties data = AdServer.load("stubs/standin/ads.properties");
		// Dropping every sdk. key lets each test list exactly the networks it wants, through
		// layout() or setProperty.
		data.stringPropertyNames().stream().filter(k -> k.startsWith("sdk.")).forEach(data::remove);
		return data;
	}

	/** Starts the stand-in on a free port and routes the app's HTTP through it. */
	public static AdServer serve(Properties data) throws Exception {
		AdServer server = new AdServer(data);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// start(0) returns the port actually bound. The proxy properties then send
		// HttpURLConnection traffic, including requests to the app's fixed server URL, to that
		// port.
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		return server;
	}

	/** Runs the main looper until the condition holds, for at most timeout ms. */
	public static void await(long timeout, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + timeout; System.currentTimeMillis() < end;) {
			// Main-looper callbacks run only when idle() drains them, as the timeout test shows.
			// Each pass therefore drains first and then checks. With 20 ms sleeps, a 5000 ms
			// timeout allows roughly 250 checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	public static void dropMetaData(String... keys) {
		// Edits the installed package's metadata in place, so AdManager.getpublisherId returns
		// null for these keys afterwards.
		android.os.Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.brirovia.lockscreen").applicationInfo.metaData;
		for (String key : keys) {
			metaData.remove(key);
		}
	}

	/** The texts and image sizes a view shows, depth first. */
	public static String shown(View view) {
		// TextView is tested before ImageView and stops descent. For example, a 40x40 image
		// followed by a text gives "40x40;Puzzle Garden...;".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + ";";
		}
		if (view instanceof ImageView) {
			return ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight() + ";";
		}
		String text = "";
		// A view that is neither text, image nor group adds an empty string, because the loop
		// condition fails at once.
		for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
			text += shown(((ViewGroup) view).getChildAt(k));
		}
		return text;
	}

	/**
	 * Delivers as the system does to the manifest's receiver (Robolectric's own delivery leaves out
	 * the receivers' data schemes).
	 */
	void install(String packagename) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packagename));
		List<android.content.pm.ResolveInfo> receivers = activity.getPackageManager()
				.queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match this package URI. It is built by reflection and
		// called directly, with the test activity as its context.
		assertEquals(1, receivers.size());
		((android.content.BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
				.getDeclaredConstructor().newInstance()).onReceive(activity, intent);
	}

	int count(String prefix) {
		// Holds the list's lock while streaming, so appends cannot interleave with the count.
		synchronized (server.records) {
			return (int) server.records.stream().filter(r -> r.startsWith(prefix)).count();
		}
	}

	@Before
	public void setUp() throws Exception {
		data = data();
		// A bare Activity hosts the layouts; the lock-screen test builds Lock instead.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		for (MenueAdLayout layout : layouts) {
			// Destroying each layout stops its rotation before the server goes away.
			layout.onDestroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	/** A layout in the test's activity that reports to heard as "receive 3", "fail 3". */
	MenueAdLayout layout(String... sdks) throws Exception {
		// Only the first call in a test configures and starts the server. Later calls share it and
		// ignore their arguments. A pair such as "3=100,0,1" becomes the property sdk.3=100,0,1.
		if (server == null) {
			for (String sdk : sdks) {
				data.setProperty("sdk." + sdk.split("=")[0], sdk.split("=")[1]);
			}
			server = serve(data);
		}
		MenueAdLayout layout = new MenueAdLayout(activity);
		layouts.add(layout);
		layout.setMenueAdLayoutListener(new MenueAdLayoutListener() {
			public void onReceiveAd(int sdk) {
				heard.add("receive " + sdk);
			}

			public void onFailedToReceiveAd(int sdk) {
				heard.add("fail " + sdk);
			}

			public void onClickAd(int sdk) {
				heard.add("click " + sdk);
			}
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(layout);
		return layout;
	}

	@Test
	public void theLockScreenShowsTheHouseAdOfTheList() throws Exception {
		// Only one network is listed, so randomSDK sums a total of 100, and any pick from
		// nextInt(100) minus 100 falls below zero at that bean.
		data.setProperty("sdk.1", "100,0,2");
		server = serve(data);
		ActivityController<Lock> controller = Robolectric.buildActivity(Lock.class).setup();
		final View ad = controller.get().findViewById(R.id.adlayout);
		await(5000, () -> shown(ad).contains("Puzzle Garden"));
		assertEquals("40x40;Puzzle Garden: a new puzzle every day;32x32;", shown(ad));
		// The header request is recorded first. Its appId comes from the HOUSE_AD_APP_ID meta-data
		// through getpublisherId.
		assertTrue(server.records.get(0).startsWith("application_headFile.action "));
		assertTrue(server.records.get(0).contains("\"appId\":\"1001\""));
		// Driving the controller through destroy runs Lock.onDestroy, which destroys its ad
		// layout.
		controller.pause().stop().destroy();
	}

	@Test
	public void aNetworkIsPickedByRateAndTheListIsFetchedOnce() throws Exception {
		// The rates are 0, 100 and 0, giving a total of 100. A pick p stays at p (still at least
		// 0) after the first bean and reaches p - 100 < 0 at code 3, so the zero-rate beans are
		// never chosen.
		final MenueAdLayout first = layout("1=0,0,2", "3=100,0,1", "4=0,0,1");
		await(5000, () -> heard.contains("receive 3"));
		assertEquals("AdMob;", shown(first));
		// The second layout reuses the server. headApplication already matches, so getHeadFile
		// answers without a second fetch, and only one header request is counted.
		final MenueAdLayout second = layout();
		await(5000, () -> shown(second).equals("AdMob;"));
		assertEquals(1, count("application_headFile.action"));
		assertEquals(Arrays.asList("receive 3", "receive 3"), heard);
	}

	@Test
	public void theLayoutRotatesAfterTheFlushTimeUntilDestroyed() throws Exception {
		data.setProperty("flush", "10");
		MenueAdLayout layout = layout("1=100,0,2");
		// With flush 10, the first house request and its event arrive, then exactly one more of
		// each within 12 s, while the layout keeps a single child.
		await(5000, () -> count("application_testHouseAd.action") == 1 && heard.size() == 1);
		await(12000, () -> count("application_testHouseAd.action") == 2 && heard.size() == 2);
		assertEquals(Arrays.asList("receive 1", "receive 1"), heard);
		assertEquals(1, layout.getChildCount());
		layout.onDestroy();
		// Sleeping past another flush interval after onDestroy and draining the looper shows that
		// no third request was made.
		Thread.sleep(11000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count("application_testHouseAd.action"));
	}

	@Test
	public void aFailedNetworkFailsOverToItsFailover() throws Exception {
		// Without its publisher id the code-3 network fails, and its failover, code 4, is tried
		// next and succeeds.
		dropMetaData("ADMOB_PUBLISHER_ID");
		final MenueAdLayout layout = layout("3=100,0,4", "4=0,0,3");
		await(5000, () -> heard.contains("receive 4"));
		assertEquals(Arrays.asList("fail 3", "receive 4"), heard);
		assertEquals("MoPub;", shown(layout));
	}

	@Test
	public void failoverStopsAfterMaxFailoverUntilTheNextFlushTime() throws Exception {
		data.setProperty("flush", "10");
		dropMetaData("ADMOB_PUBLISHER_ID", "MOPUB_UNIT_ID");
		layout("3=100,0,4", "4=0,0,3");
		// Codes 3 and 4 fail over to each other and both lack ids, so failures alternate until
		// MAX_FAILOVER + 1 events, five per the expected list.
		await(5000, () -> heard.size() == MenueAdLayout.MAX_FAILOVER + 1);
		// The short wait and idle show that no sixth event follows before the flush time.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail 3", "fail 4", "fail 3", "fail 4", "fail 3"), heard);
		// The next flush starts again from the picked network, so the sixth event is fail 3 once
		// more.
		await(12000, () -> heard.size() == MenueAdLayout.MAX_FAILOVER + 2);
		assertEquals("fail 3", heard.get(MenueAdLayout.MAX_FAILOVER + 1));
	}

	@Test
	public void aFailoverToNoListedNetworkLoadsAgainAtTheNextFlushTime() throws Exception {
		data.setProperty("flush", "10");
		dropMetaData("ADMOB_PUBLISHER_ID");
		// Code 5 is not in the list, so the chain ends after one failure, and the second failure
		// comes only from the flush reload.
		layout("3=100,0,5");
		await(5000, () -> heard.size() == 1);
		await(12000, () -> heard.size() == 2);
		assertEquals(Arrays.asList("fail 3", "fail 3"), heard);
	}

	@Test
	public void aSimultaneousBatchKeepsTheFirstToAnswer() throws Exception {
		// Both beans are simultaneous, so both networks are asked at once, and the layout keeps a
		// single child.
		final MenueAdLayout layout = layout("3=100,1,1", "4=0,1,1");
		await(5000, () -> heard.contains("receive 3") && layout.getChildCount() == 1);
		// Draining again after the condition gives a late second answer the chance to show before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AdMob;", shown(layout));
		assertEquals("receive 3", heard.get(0));
	}

	@Test
	public void theHouseBannerIsClickedAndItsInstallRecorded() throws Exception {
		data.setProperty("house.type", "2");
		data.setProperty("house.image", "stubs/standin/house_banner.png");
		final MenueAdLayout layout = layout("1=100,0,2");
		await(5000, () -> shown(layout).equals("320x50;"));
		((ViewGroup) layout.getChildAt(0)).performClick();
		assertEquals(Arrays.asList("receive 1", "click 1"), heard);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.example.com/puzzle-garden"), browser.getData());
		// The click record is sent off the main thread, so it is polled. The click also leaves a
		// CVRAction, keyed by package, for the later install.
		await(5000, () -> count("application_clickRecord.action") == 1);
		assertTrue(server.records.toString().contains("\"adId\":101"));
		CVRAction click = AdManager.getCVRAction("org.example.puzzlegarden");
		assertEquals(1001, click.getAppId());

		// The install sends an install record and removes the pending click.
		install("org.example.puzzlegarden");
		await(5000, () -> count("application_installRecord.action") == 1);
		assertNull(AdManager.getCVRAction("org.example.puzzlegarden"));
	}

	@Test
	public void anAdWhoseImageIsNoImageIsHeardAsFailedOnly() throws Exception {
		data.setProperty("house.type", "2");
		// Pointing both image fields at a text file makes the images undecodable. Each network's
		// failure is heard once, with no receive and no repeat.
		data.setProperty("house.image", "stubs/standin/ads.properties");
		data.setProperty("exchange.image", "stubs/standin/ads.properties");
		layout("1=100,0,2", "2=0,0,3");
		await(5000, () -> heard.size() == 2);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail 1", "fail 2"), heard);
	}

	@Test
	public void aLayoutHiddenAtItsStartLoadsOnceShownAgain() throws Exception {
		data.setProperty("flush", "10");
		MenueAdLayout layout = layout("1=100,0,2");
		// Hidden before its window shows: the header still loads, but no ad arrives until the
		// layout is visible again and a later cycle within 12 s loads it.
		layout.setVisibility(View.INVISIBLE);
		await(5000, () -> count("application_headFile.action") == 1);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		layout.setVisibility(View.VISIBLE);
		await(12000, () -> heard.contains("receive 1"));
	}

	@Test
	public void anInstallLongAfterTheClickIsDropped() throws Exception {
		server = serve(data);
		AdManager.addCVR(new CVRAction(1001, 7, "org.example.late",
				System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
		AdManager.addCVR(new CVRAction(1001, 8, "org.example.soon", System.currentTimeMillis()));
		install("org.example.late");
		install("org.example.soon");
		await(5000, () -> count("application_installRecord.action") == 1);
		assertNull(AdManager.getCVRAction("org.example.late"));
		// Record 0 is the install record, because no layout exists here to make a header request
		// first.
		assertTrue(server.records.get(0).contains("\"adId\":8"));
		assertFalse(server.records.toString().contains("\"adId\":7"));
	}

	@Test
	public void theExchangeAdIsShownAndClicked() throws Exception {
		final MenueAdLayout layout = layout("2=100,0,1");
		await(5000, () -> shown(layout).contains("Swap apps"));
		assertEquals("40x40;Swap apps with your friends;Apk Exchange;32x32;", shown(layout));
		assertEquals(Arrays.asList("receive 2"), heard);
		// Record 1 is the exchange ad request, following the header fetch at record 0.
		assertTrue(server.records.get(1).contains("\"appKey\":\"placeholder-exchange-key\""));
		layout.getChildAt(0).performClick();
		assertEquals(Arrays.asList("receive 2", "click 2"), heard);
		assertEquals(Uri.parse("http://www.example.com/apk-exchange"),
				shadowOf(activity).getNextStartedActivity().getData());
		// The exchange click is recorded through a different action than house clicks use.
		await(5000, () -> count("request_clickRecSave.action") == 1);
		assertTrue(server.records.get(2).contains("\"adId\":201"));
	}

	/** Builds the bridge for code as MenueAdLayout does, and reports to heard. */
	MenueAdBridge bridge(int code, Map<String, String> params) {
		MenueAdBridge bridge = MenueAdBridge.getMenueAdBridge(new SDKBean(code, 100, false, 1));
		assertNotNull(bridge.getAdView(activity, params));
		bridge.setMenueAdBridgeListener(new MenueAdBridgeListener() {
			public void onReceiveAd(int sdk) {
				heard.add("receive " + sdk);
			}

			public void onFailedToReceiveAd(int sdk) {
				heard.add("fail " + sdk);
			}

			public void onClickAd(int sdk) {
			}
		});
		return bridge;
	}

	static Map<String, String> params(String... pairs) {
		Map<String, String> params = new HashMap<String, String>();
		// Arguments are read as key, value pairs; an odd count would run past the end on the last
		// key.
		for (int k = 0; k < pairs.length; k += 2) {
			params.put(pairs[k], pairs[k + 1]);
		}
		return params;
	}

	@Test
	public void eachNetworkBridgeReportsItsAd() throws Exception {
		// Code 9 needs no params; each other code gets the keys its bridge reads.
		Object[][] bridges = { { 3, params("adUnitId", "unit") }, { 4, params("mopubID", "unit") },
				{ 5, params("mobclixID", "app") },
				{ 6, params("admarvelId", "partner", "admarvelSiteId", "site") },
				{ 7, params("apId", "app") }, { 8, params("amoadId", "sid") }, { 9, params() },
				{ 10, params("iMobileId", "publisher", "mid", "1", "asid", "2") } };
		for (Object[] b : bridges) {
			final String expected = "receive " + b[0];
			@SuppressWarnings("unchecked")
			MenueAdBridge bridge = bridge((Integer) b[0], (Map<String, String>) b[1]);
			await(3000, () -> heard.contains(expected));
			assertEquals(expected, heard.get(heard.size() - 1));
			// Destroying each bridge before the next keeps its late events away from the next
			// check, which reads the last heard entry.
			bridge.destroy();
		}
	}

	@Test
	public void networkBridgesReportAMissingId() throws Exception {
		dropMetaData("com.mobclix.APPLICATION_ID", "ADMARVEL_PARTNER_ID", "i-mobile_Publisher_ID");
		bridge(3, params("adUnitId", ""));
		bridge(4, params());
		bridge(5, params());
		bridge(6, params());
		bridge(7, params("apId", ""));
		bridge(10, params("mid", "1", "asid", "2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("fail 3", "fail 4", "fail 5", "fail 6", "fail 7", "fail 10"),
				heard);
	}

	@Test
	public void aNetworkThatDoesNotAnswerTimesOutAfter30SecondsOnTheMainLooper() throws Exception {
		// The stand-ins' answers find no listener, as if the networks never answered.
		((com.google.ads.AdView) bridge(3, params("adUnitId", "unit")).getCurrentView()).setAdListener(null);
		((jp.co.imobile.android.AdView) bridge(10, params("mid", "1", "asid", "2")).getCurrentView())
				.setOnRequestListener(null);
		Thread.sleep(29000);
		shadowOf(Looper.getMainLooper()).idle();
		// At about 29 s nothing has fired yet.
		assertTrue(heard.isEmpty());
		Thread.sleep(2000);
		// At about 31 s the timeout is due, but it is posted to the main looper, so nothing is
		// heard until the next idle.
		assertTrue(heard.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// That idle delivers both failures, in the order the bridges were made.
		assertEquals(Arrays.asList("fail 3", "fail 10"), heard);
	}

	static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int k = 0; k < values.length; k++) {
			// The cast keeps the low 8 bits, so values up to 255 can be written as ints.
			bytes[k] = (byte) values[k];
		}
		return bytes;
	}

	@Test
	public void theHeaderDecoderChecksStatusAndCodes() {
		ArrayList<SDKBean> list = new ArrayList<SDKBean>();
		AdHeaderDecode decode = new AdHeaderDecode(list, new ArrayList<Integer>(Arrays.asList(5)));
		// A three-byte answer is rejected.
		assertFalse(decode.decodeData(bytes(0, 2, 0)));
		// The header is 2 + 1 + 16 + 2 + 1 + 12 = 34 bytes, and the 15 copied bytes at offset 19
		// fill it exactly.
		byte[] header = new byte[2 + 1 + 16 + 2 + 1 + 12];
		System.arraycopy(bytes(0, 2, 1), 0, header, 0, 3);
		System.arraycopy(bytes(0, 30, 3, 42, 50, 1, 3, 5, 50, 1, 3, 2, 10, 1, 3), 0, header, 19, 15);
		assertTrue(decode.decodeData(header));
		// Code 42 is no network, 5 is one whose SDK is missing; exchange ads never run together.
		assertEquals(1, list.size());
		assertEquals(SDKList.APK_EXCHANGE, list.get(0).getSdkCode());
		assertFalse(list.get(0).isSimultaneous());
		assertEquals(30, decode.getFlushTime());
	}

	@Test
	public void theHouseAdDecoderRejectsLengthsPastTheData() {
		// The buffer is 2 + 1 + 16 + 1 + 4 + 4 = 28 bytes. Each case below changes this same
		// array, so it keeps the bytes set by the earlier cases, and every case must be rejected.
		byte[] ad = new byte[2 + 1 + 16 + 1 + 4 + 4];
		ad[2] = 1;
		ad[19] = 1;
		ad[27] = 9;
		assertFalse(new HouseAdDecode().decodeData(ad));
		// Data that ends after the icon, and a text longer than the data.
		ad[27] = 0;
		assertFalse(new HouseAdDecode().decodeData(ad));
		// The copy is three bytes longer and sets one of the new bytes, leaving ad itself
		// unchanged for the cases after it.
		byte[] text = Arrays.copyOf(ad, ad.length + 3);
		text[ad.length + 1] = 9;
		assertFalse(new HouseAdDecode().decodeData(text));
		ad[27] = 9;
		ad[19] = 2;
		assertFalse(new HouseAdDecode().decodeData(ad));
		ad[19] = 3;
		ad[27] = 0;
		assertFalse(new HouseAdDecode().decodeData(ad));
		ad[2] = 0;
		assertFalse(new HouseAdDecode().decodeData(ad));
	}
}
