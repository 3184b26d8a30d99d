/*
 * Tests three ad adapters the way the SDK calls them, recording each listener callback as a short
 * string in heard. Every assertion on heard compares the whole list, so both the order and the
 * number of callbacks are checked. Before each test a static field of one SDK class is cleared by
 * reflection.
 */
package com.admarvel.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.admarvel.android.admarvelgreystripeadapter.AdMarvelGreystripeAdapter;
import com.admarvel.android.admarvelmedialetsadapter.AdMarvelPrisadexAdapter;
import com.admarvel.android.admarvelrhythmadapter.AdMarvelRhythmAdapter;
import com.greystripe.android.sdk.GSSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Drives the adapters as the AdMarvel SDK does: initialize, loadAd with the server's XML, then
 * banner and interstitial requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	/**
	 * Built per test instance, as JUnit makes a new instance for each test; the adapters get it as
	 * their activity.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final List<String> heard = new ArrayList<String>();

	final AdMarvelAdapterListener banner = new AdMarvelAdapterListener() {
		public void onReceiveAd(AdMarvelAd ad) {
			// Ads that carry only an app id, as the third adapter's do, are recorded by that id.
			heard.add("banner " + (ad.getPubId() != null ? ad.getPubId() : ad.getAppId()));
		}

		public void onFailedToReceiveAd(int code, Utils.ErrorReason reason, AdMarvelAd ad) {
			heard.add("banner failed " + code + " " + reason);
		}
	};

	final AdMarvelInterstitialAdapterListener interstitial = new AdMarvelInterstitialAdapterListener() {
		public void onReceiveInterstitialAd(SDKAdNetwork network, String id, AdMarvelAd ad) {
			heard.add("interstitial " + network + " " + id);
		}

		public void onFailedToReceiveInterstitialAd(SDKAdNetwork network, String id, int code,
				Utils.ErrorReason reason, AdMarvelAd ad) {
			heard.add("interstitial failed " + network + " " + code);
		}

		public void onCloseInterstitialAd() {
			heard.add("interstitial closed");
		}
	};

	final AdMarvelInitializeListener initialized = new AdMarvelInitializeListener() {
		public void onInitialized(SDKAdNetwork network) {
			heard.add("initialized " + network);
		}
	};

	@Before
	public void noGreystripeYet() throws Exception {
		// Sets the static field shared back to null, so each test, and the second half of the
		// second test, starts with it null.
		java.lang.reflect.Field shared = GSSDK.class.getDeclaredField("shared");
		shared.setAccessible(true);
		shared.set(null, null);
	}

	public static AdMarvelAd load(AdMarvelAdapter adapter, String xml) throws Exception {
		// A fresh ad and a reader over the XML; the tests use what loadAd returns.
		return adapter.loadAd(new AdMarvelAd(), new AdMarvelXMLReader(xml));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<SDKAdNetwork, String> ids(SDKAdNetwork network, String id) {
		// Every map also holds an ADMOB entry, so an adapter must pick its own network's id among
		// others; passing ADMOB would replace that entry.
		Map<SDKAdNetwork, String> ids = new HashMap<SDKAdNetwork, String>();
		ids.put(SDKAdNetwork.ADMOB, "admob");
		ids.put(network, id);
		return ids;
	}

	@Test
	public void theRhythmAdapterLoadsAndRequests() throws Exception {
		AdMarvelAdapter adapter = new AdMarvelRhythmAdapter();
		adapter.initialize(activity, ids(SDKAdNetwork.RHYTHM, "r"), initialized);
		// A second initialize with an empty map adds no callback: heard still holds one entry.
		adapter.initialize(activity, Collections.<SDKAdNetwork, String>emptyMap(), initialized);
		assertEquals(Arrays.asList("initialized RHYTHM"), heard);

		// test is read without regard to case, and the targetting attribute becomes the creative
		// type.
		AdMarvelAd ad = load(adapter, "<ad type=\"sdkcall\" pubid=\"rh1\" test=\"TRUE\" targetting=\"sports\"/>");
		assertEquals("rh1", ad.getPubId());
		assertTrue(ad.isTest());
		assertEquals("sports", ad.getCreativeType());
		assertEquals(AdMarvelAd.AdType.SDKCALL, ad.getAdType());
		Map<String, String> targeting = new HashMap<String, String>();
		targeting.put("GENDER", "Female");
		View view = adapter.requestNewAd(banner, activity, ad, targeting, 0, 0);
		assertTrue(view instanceof com.qualara.sdk.display.AdView);
		idle();
		adapter.requestIntersitialNewAd(interstitial, activity, ad, null, 0, 0);
		idle();
		adapter.displayInterstitial(activity, "rh1");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Without a pubid, loading gives an ERROR ad with code 306; requests for it then fail with
		// 205 and NO_AD_FOUND through both listeners.
		AdMarvelAd missing = load(adapter, "<ad type=\"sdkcall\" test=\"no\"/>");
		assertEquals(AdMarvelAd.AdType.ERROR, missing.getAdType());
		assertEquals(306, missing.getErrorCode());
		assertFalse(missing.isTest());
		adapter.requestNewAd(banner, activity, missing, null, 0, 0);
		adapter.requestIntersitialNewAd(interstitial, activity, missing, null, 0, 0);
		idle();
		assertEquals(Arrays.asList("initialized RHYTHM", "banner rh1", "interstitial RHYTHM rh1",
				"banner failed 205 NO_AD_FOUND", "interstitial failed RHYTHM 205"), heard);
	}

	@Test
	public void theGreystripeAdapterLoadsAndRequests() throws Exception {
		AdMarvelAdapter adapter = new AdMarvelGreystripeAdapter();
		// An empty pubid counts as missing; these failures are in heard with no looper idle, so
		// they are reported during the calls.
		AdMarvelAd missing = load(adapter, "<ad pubid=\"\" test=\"true\"/>");
		assertEquals(306, missing.getErrorCode());
		assertTrue(missing.isTest());
		// A missing ad gives null instead of a banner view.
		assertNull(adapter.requestNewAd(banner, activity, missing, null, 0, 0));
		adapter.requestIntersitialNewAd(interstitial, activity, missing, null, 0, 0);
		assertEquals(Arrays.asList("banner failed 205 NO_AD_FOUND", "interstitial failed GREYSTRIPE 205"),
				heard);

		heard.clear();
		// Cleared again before this adapter is initialized with a real id.
		noGreystripeYet();
		adapter.initialize(activity, ids(SDKAdNetwork.GREYSTRIPE, "gs1"), initialized);
		AdMarvelAd ad = load(adapter, "<ad pubid=\"gs1\"/>");
		assertFalse(ad.isTest());
		assertTrue(adapter.requestNewAd(banner, activity, ad, null, 0, 0) instanceof com.greystripe.android.sdk.BannerView);
		idle();
		adapter.requestIntersitialNewAd(interstitial, activity, ad, null, 0, 0);
		adapter.displayInterstitial(activity, "gs1");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertEquals(Arrays.asList("initialized GREYSTRIPE", "banner gs1", "interstitial GREYSTRIPE gs1"),
				heard);
	}

	@Test
	public void thePrisadexAdapterLoadsRequestsAndFollowsTheActivity() throws Exception {
		AdMarvelAdapter adapter = new AdMarvelPrisadexAdapter();
		// An empty adid is missing too, yet the error ad is still marked as having to be visible.
		AdMarvelAd missing = load(adapter, "<ad adid=\"\"/>");
		assertEquals(306, missing.getErrorCode());
		assertTrue(missing.isMustBeVisible());
		assertNull(adapter.requestNewAd(banner, activity, missing, null, 0, 0));
		adapter.requestIntersitialNewAd(interstitial, activity, missing, null, 0, 0);
		assertEquals(Arrays.asList("banner failed 205 NO_AD_FOUND", "interstitial failed PRISADEX 205"),
				heard);

		heard.clear();
		// The id joins px1 and site with a bar; the log lines at the end name only px1.
		Map<SDKAdNetwork, String> ids = ids(SDKAdNetwork.PRISADEX, "px1|site");
		adapter.initialize(activity, ids, initialized);
		idle();
		AdMarvelAd ad = load(adapter, "<ad appid=\"px1\" adid=\"ad7\" slotname=\"bottom\"/>");
		assertEquals("ad7", ad.getAdId());
		assertEquals("bottom", ad.getSlotName());
		View withId = adapter.requestNewAd(banner, activity, ad, null, 0, 0);
		idle();
		AdMarvelAd anyAd = load(adapter, "<ad appid=\"px1\"/>");
		adapter.requestNewAd(banner, activity, anyAd, null, 0, 0);
		idle();
		adapter.cleanupView(withId);
		// cleanupView leaves the banner view GONE.
		assertEquals(View.GONE, withId.getVisibility());
		adapter.requestIntersitialNewAd(interstitial, activity, ad, null, 0, 0);
		// A garbage collection is requested between the interstitial request and its display, and
		// the dialog must still show after it.
		System.gc();
		adapter.displayInterstitial(activity, "ad7");
		idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		shown.dismiss();
		idle();
		// Two banner requests, yet four banner entries are expected; dismissing the dialog adds
		// the close callback last.
		assertEquals(Arrays.asList("initialized PRISADEX", "banner px1", "banner px1", "banner px1",
				"banner px1", "interstitial PRISADEX ad7", "interstitial closed"), heard);

		ShadowLog.clear();
		// Lifecycle calls are checked through the lines logged under the tag read below, each
		// naming the first part of the id.
		adapter.pause(activity, ids);
		adapter.resume(activity, ids);
		adapter.uninitialize(activity, ids);
		List<String> told = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Prisadex")) {
			told.add(item.msg);
		}
		assertEquals(Arrays.asList("pause px1", "resume px1", "stop px1"), told);
	}
}
