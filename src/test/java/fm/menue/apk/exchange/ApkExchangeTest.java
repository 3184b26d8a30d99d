/*
 * Robolectric tests, run with native graphics, cover ApkExchangeLayout switching between an added
 * network ad view and its exchange view, and AdResponseDecoder reading a byte response. The layout
 * test runs against an ad served through MenueAdTest and uses that class's await and shown
 * helpers. The decoder test builds its inputs with response().
 */
package fm.menue.apk.exchange;

import static cn.brirovia.ad.MenueAdTest.await;
import static cn.brirovia.ad.MenueAdTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.brirovia.ad.MenueAdTest;
import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApkExchangeTest {

	@Test
	public void theLayoutSwitchesByRateAndRefreshesOnItsInterval() throws Exception {
		AdServer server = MenueAdTest.serve(MenueAdTest.data());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ApkExchangeLayout layout = new ApkExchangeLayout(activity);
		// The draws out of exchangeRate + adRate: the added ad view first, then the exchange.
		layout.random = new Random() {
			int draw = 0;

			@Override
			public int nextInt(int bound) {
				assertEquals(3, bound);
				return draw++ == 0 ? 2 : 0;
			}
		};
		// With rates 1 and 2, every draw has a bound of 1 + 2 = 3, which the Random override
		// asserts. The refresh interval of 10 fits inside the 13000 ms wait below.
		layout.setRate(1, 2);
		layout.setInterval(10);
		final TextView adView = new TextView(activity);
		adView.setText("network ad");
		layout.addAdView(adView);
		final AtomicInteger flushes = new AtomicInteger();
		layout.setIntegrateAdListener(new IntegrateAdListener() {
			public void needFlush() {
				flushes.incrementAndGet();
			}
		});
		activity.setContentView(layout);
		// The layout asks for a network ad with one needFlush call, and the test answers it with
		// onReceiveIntegrateAd. The later switch to the exchange asks for none, so the count stays
		// 1.
		await(3000, () -> flushes.get() == 1);
		layout.onReceiveIntegrateAd();
		assertEquals("network ad;", shown(layout));
		await(13000, () -> shown(layout).contains("Swap apps with your friends"));
		assertSame(layout.exchangeView, layout.getChildAt(0));
		assertEquals(1, flushes.get());
		layout.onDestroy();
		server.stop();

		// A rate of 0 and an interval of 5 are both refused with IllegalArgumentException.
		try {
			layout.setRate(0, 1);
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			layout.setInterval(5);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Builds a 28-byte header followed by the rest bytes: status in byte 2, ad type in byte 19, ad
	 * id 9 in byte 23 and image length in byte 27. Every other header byte is zero.
	 */
	static byte[] response(int status, int type, int imageLen, int... rest) {
		byte[] response = new byte[28 + rest.length];
		response[2] = (byte) status;
		response[19] = (byte) type;
		response[23] = 9;
		response[27] = (byte) imageLen;
		for (int k = 0; k < rest.length; k++) {
			response[28 + k] = (byte) rest[k];
		}
		return response;
	}

	@Test
	public void theDecoderReadsBothTypesAndRejectsLengthsPastTheData() {
		AdResponseDecoder decoder = new AdResponseDecoder();
		// Type 2 reads an image of the given length (one byte here), then a two-byte length and
		// that many text bytes as the description, and leaves the url null.
		assertTrue(decoder.decode(response(1, 2, 1, 0x7F, 0, 2, 'h', 'i')));
		assertEquals(9, decoder.getResult().getAdId());
		assertEquals("hi", decoder.getResult().getDescription());
		assertNull(decoder.getResult().getUrl());
		// Type 1 reads a two-byte length and the URL, then a two-byte length and the description.
		assertTrue(decoder.decode(response(1, 1, 0, 0, 1, 'u', 0, 1, 'd')));
		assertEquals("u", decoder.getResult().getUrl());

		// Decoding fails for status 0 and for fewer than 28 bytes. It also fails for an image,
		// URL, description or text length of 9 that runs past the data, and for the unknown type
		// 3. After the last failure, getResult is null.
		assertFalse(decoder.decode(response(0, 2, 1, 0x7F, 0, 2, 'h', 'i')));
		byte[] tooShort = new byte[27];
		tooShort[2] = 1;
		assertFalse(decoder.decode(tooShort));
		assertFalse(decoder.decode(response(1, 2, 9, 0, 0)));
		assertFalse(decoder.decode(response(1, 1, 0, 0, 9, 'u', 0, 0)));
		assertFalse(decoder.decode(response(1, 1, 0, 0, 1, 'u', 0, 9)));
		assertFalse(decoder.decode(response(1, 2, 0, 0, 9)));
		assertFalse(decoder.decode(response(1, 3, 0, 0, 0)));
		assertNull(decoder.getResult());
	}
}
