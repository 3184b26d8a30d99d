/*
 * Robolectric tests cover SdkBroadcastReceiver and SdkConversion against a local HTTP server that
 * records each request path. Install-referrer intents are resolved through the manifest and handed
 * to the receiver on the test thread. The receiver reads its settings from the manifest meta-data
 * Bundle, which meta() edits in place. The server's status field and its answer latch let a test
 * fail a request or hold answers while it times the receiver.
 */
package jp.co.lornemex.m_a_d.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A local HTTP server is the click domain, given through the receiver's clickdomain meta-data or
 * the method's argument.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {
	Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	String domain;
	int status = 200;
	/**
	 * A count of 0 lets the handler answer at once. A test swaps in a count of 1 to hold the
	 * answers, for at most 3 seconds.
	 */
	CountDownLatch answer = new CountDownLatch(0);
	/**
	 * Synchronized because server threads add to the list while the test thread reads it.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				// Because the wait is timed, a latch that is never counted down only delays
				// answers by 3 s. An interrupt is ignored and the request is still answered.
				answer.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		domain = "127.0.0.1:" + server.getAddress().getPort();
		// Set before each test as host and port with no scheme, in the meta-data where the
		// receiver finds its click domain.
		meta().putString("clickdomain", domain);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Robolectric's mutable package info is what the app's PackageManager reports, so changes made
	 * to this ActivityInfo reach the receiver.
	 */
	ActivityInfo receiver() {
		for (ActivityInfo info : shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).receivers) {
			if (info.name.equals(SdkBroadcastReceiver.class.getName())) {
				return info;
			}
		}
		throw new AssertionError("SdkBroadcastReceiver is not in the manifest");
	}

	Bundle meta() {
		return receiver().metaData;
	}

	/** Delivers as the system does to the receiver that the manifest names for the intent. */
	void deliver(Intent intent) {
		// Resolving through the manifest's filters must find exactly one receiver. Its component
		// is then set on the intent, and onReceive runs synchronously on this thread.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertEquals(1, receivers.size());
		intent.setComponent(new ComponentName(app, receivers.get(0).activityInfo.name));
		new SdkBroadcastReceiver().onReceive(app, intent);
	}

	void referrer(String referrer) {
		deliver(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
	}

	/** Waits for the conversion thread's requests, then a little more for any late one. */
	void await(int count) throws Exception {
		// Polls up to 250 × 20 ms = 5 s for the count, then waits 200 ms more so that a surplus
		// request would show up in the list.
		for (int k = 0; k < 250 && requests.size() < count; k++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
	}

	@Test
	public void aMatchingReferrerConvertsOnceOffTheMainThread() throws Exception {
		meta().putString("u2", "partner");
		meta().putString("cc", "JPY");
		meta().putInt("amount", 300);
		// The server holds its answers until the receiver has returned.
		answer = new CountDownLatch(1);
		long start = System.currentTimeMillis();
		referrer("utm_campaign=placeholder-campaign&mad=s1&u1=me%21");
		// Delivery returns in under a second even though the server holds its answer, so the
		// requests are sent from another thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		answer.countDown();
		await(2);
		// In the second request, s comes from mad, u1 keeps its encoded form me%21, and u2, amount
		// and cc come from the meta-data set above.
		assertEquals(Arrays.asList("/mad/f/i0/a", "/mad/a?s=s1&u1=me%21&u2=partner&amount=300&cc=JPY"),
				requests);
		// A second matching referrer sends nothing more, because the conversion happens once.
		referrer("utm_campaign=placeholder-campaign&mad=s2");
		await(2);
		assertEquals(2, requests.size());
	}

	@Test
	public void referrersAndSettingsThatDoNotConvert() {
		// None of these converts: another campaign, no mad and no referrer extra. The mode then
		// stays at the unknown value sometimes for the rest: an empty campaign on both sides, no
		// utm_campaign meta-data and no meta-data at all.
		referrer("utm_campaign=other&mad=s1");
		referrer("utm_campaign=placeholder-campaign");
		deliver(new Intent("com.android.vending.INSTALL_REFERRER"));
		meta().putString("mode", "sometimes");
		referrer("utm_campaign=placeholder-campaign&mad=s1");
		meta().putString("utm_campaign", "");
		referrer("utm_campaign=&mad=s1");
		meta().remove("utm_campaign");
		referrer("utm_campaign=placeholder-campaign&mad=s1");
		receiver().metaData = null;
		referrer("utm_campaign=placeholder-campaign&mad=s1");
		assertTrue(requests.isEmpty());
	}

	@Test
	public void delayedModeConvertsWhenTheAlarmComesBack() throws Exception {
		meta().putString("mode", "delayed");
		referrer("utm_campaign=placeholder-campaign&mad=s3");
		// Delayed mode sends nothing at delivery and sets an alarm instead.
		assertTrue(requests.isEmpty());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 15 × 60 × 1000 = 900,000 ms ahead on the elapsed-realtime clock.
		assertEquals(15 * 60 * 1000L, alarm.getTriggerAtMs() - android.os.SystemClock.elapsedRealtime());
		Intent delayed = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SdkBroadcastReceiver.ACTION_DELAYED, delayed.getAction());
		deliver(delayed);
		await(2);
		// The saved intent, once delivered, makes both requests, and u1 is empty because the
		// referrer had none.
		assertEquals(Arrays.asList("/mad/f/i0/a", "/mad/a?s=s3&u1="), requests);
	}

	@Test
	public void conversionFromAnActivityOpensTheUrlUntilMadIsOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// From an activity, conversion returns true and opens the click-domain URL with
		// ACTION_VIEW. The site id 77 becomes i77 in the path, followed by cv_type=sp, u1, u2,
		// amount and cc.
		assertTrue(new SdkConversion(activity).conversion("77", "u", "p", "JPY", 5, domain));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://" + domain + "/mad/f/i77/a?cv_type=sp&u1=u&u2=p&amount=5&cc=JPY",
				opened.getDataString());

		// Back from the click domain with mad=1: converted, nothing opens again.
		activity = Robolectric.buildActivity(Activity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + domain + "/back?mad=1"))).setup().get();
		// Started with a URL whose mad is 1, conversion returns false and opens nothing. An empty
		// site id throws IllegalArgumentException.
		assertFalse(new SdkConversion(activity).conversion("77", "u", "p", "JPY", 5, domain));
		assertNull(shadowOf(activity).getNextStartedActivity());
		try {
			new SdkConversion(activity).conversion("", "u", "p", "JPY", 5, domain);
			throw new AssertionError("an empty site id is taken");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void conversionFromReceiverRetriesTheSavedUrl() throws Exception {
		// A 503 on the first request stops the chain there. conversionFromReceiver, called on this
		// thread, sends the saved first URL again and then the second one, and a further call
		// sends nothing.
		status = 503;
		referrer("utm_campaign=placeholder-campaign&mad=s4&u1=x");
		await(1);
		assertEquals(Arrays.asList("/mad/f/i0/a"), requests);
		status = 200;
		new SdkConversion(app).conversionFromReceiver();
		assertEquals(Arrays.asList("/mad/f/i0/a", "/mad/f/i0/a", "/mad/a?s=s4&u1=x"), requests);
		new SdkConversion(app).conversionFromReceiver();
		assertEquals(3, requests.size());
	}
}
