/*
 * Robolectric tests drive the SDK's ORMMA bridge, its bridge lookup, the ad response XML parser,
 * the served-ad acknowledgement and the player controls. The AdView subclass records each injected
 * script instead of running it, and command() clears that record first, so each assertion sees
 * only what one command produced. Activities that a command starts are read back from the
 * activity's shadow. The ack test points the http.proxyPort system property at a local HttpServer
 * that records request URIs. The player test moves the main looper's clock forward to reach the
 * controls' hiding.
 */
package com.qualara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qualara.sdk.display.AdView;
import com.qualara.sdk.video.VideoDataSource;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RhythmTest {
    /**
     * A fresh activity for each test, since JUnit builds a new instance for every test method;
     * setup() takes it through creation, start and resume so views can attach to it.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> scripts = new ArrayList<String>();
    /**
     * Scripts land here in injection order so tests can compare their exact text; command() clears
     * the list before each call.
     */
    final AdView adView = new AdView(activity) {
        @Override
        public void injectJavascript(String script) {
            scripts.add(script);
        }
    };
    /**
     * A bridge built here, not the ServiceLocator instance that eachBridgeTypeGivesItsBridge
     * checks.
     */
    final OrmmaBridge ormma = new OrmmaBridge();

    /**
     * Clearing first means scripts holds only this call's output. The two trailing arguments are
     * passed as null; handleCommand answers null for a non-ormma scheme or a null view, as the
     * last assertions of the first test show.
     */
    CommandResult command(String uri) {
        scripts.clear();
        return ormma.handleCommand(Uri.parse(uri), adView, null, null);
    }

    @Test
    public void ormmaCommandsChangeTheViewAndAnswerTheScript() {
        // Closing from the default state fails. An expand without size parameters gives a width of
        // 320, the same width the dimension script below reports for the ad.
        assertFalse(command("ormma://close").success);
        assertTrue(command("ormma://expand?useBackground=true").success);
        assertEquals(AdView.ViewState.EXPANDED, adView.getState());
        assertEquals(320, adView.getBounds().width);
        assertTrue(adView.getExpandProperties().useBackground);
        assertTrue(command("ormma://close").success);
        assertEquals(AdView.ViewState.DEFAULT, adView.getState());
        // Parameters set the bounds: y=6 is kept and width=300.5 becomes 300, with the fraction
        // dropped. The last script injected is the completion call.
        command("ormma://expand?x=5&y=6&width=300.5&height=200");
        assertEquals(200, adView.getBounds().height);
        assertEquals(6, adView.getBounds().y);
        assertEquals(300, adView.getBounds().width);
        assertEquals("ormma.internal.nativeCallComplete();", scripts.get(scripts.size() - 1));
        command("ormma://close");

        // Hiding fires the hidden state event before the completion call and sets the view GONE; a
        // second hide fails, fires no event and injects only the completion call.
        assertTrue(command("ormma://hide").success);
        assertEquals(Arrays.asList("ormma.internal.fireEvents({'stateChange': 'hidden'});",
                "ormma.internal.nativeCallComplete();"), scripts);
        assertEquals(View.GONE, adView.getVisibility());
        assertFalse(command("ormma://hide").success);
        assertEquals(Arrays.asList("ormma.internal.nativeCallComplete();"), scripts);
        // Showing fires the default state event first.
        command("ormma://show");
        assertEquals("ormma.internal.fireEvents({'stateChange': 'default'});", scripts.get(0));

        // open starts no activity itself, since the next started activity below is the audio one.
        // It returns the clickUrl action and the decoded URL for the caller to act on.
        CommandResult open = command("ormma://open?url=http%3A%2F%2Fexample.com%2Fa");
        assertEquals(CommandActions.Action.clickUrl, open.action);
        assertEquals("http://example.com/a", open.url);

        command("ormma://audio?url=http%3A%2F%2Fexample.com%2Fa.mp3");
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals("audio/*", audio.getType());
        assertEquals("http://example.com/a.mp3", audio.getDataString());
        command("ormma://video?url=http%3A%2F%2Fexample.com%2Fv.mp4");
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
        command("ormma://call?tel=5551234");
        assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
        command("ormma://mail?to=a%40example.com&subject=Hi%20there&body=B");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:a@example.com", mail.getDataString());
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // A webcal command and an unknown one both fail and inject only the completion call.
        assertFalse(command("ormma://webcal?url=x").success);
        assertFalse(command("ormma://dance").success);
        assertEquals(Arrays.asList("ormma.internal.nativeCallComplete();"), scripts);
        assertTrue(command("ormma://activate?event=stateChange").success);

        // A non-ormma scheme is not handled: the result is null and no script is injected.
        assertNull(command("http://example.com/"));
        assertTrue(scripts.isEmpty());
        assertNull(ormma.handleCommand(Uri.parse("ormma://close"), null, null, null));
    }

    @Test
    public void ormmaSendsTheDimensionsStateAndScript() {
        // Arabic (Egypt) writes digits in non-ASCII forms, so the asserted 320, 50 and 470 show
        // that the dimension script's numbers do not follow the default locale. The finally block
        // puts the locale back for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            ormma.sendDefaultDimensions(adView);
        } finally {
            Locale.setDefault(locale);
        }
        // There are two scripts: one fireEvents call with the state, the ad size and the screen
        // size, then ORMMAReady. Only the start of the first script is checked.
        assertEquals(2, scripts.size());
        assertTrue(scripts.get(0), scripts.get(0).startsWith("ormma.internal.fireEvents({ stateChange: 'default', "
                + "sizeChange: {width: 320, height: 50}, screenChange: {width: 320, height: 470}, "));
        assertEquals("ORMMAReady();", scripts.get(1));
        // These calls bypass command(), so scripts keeps growing: the state script is the third
        // entry and the bridge script the fourth.
        ormma.sendStateChange(adView);
        assertEquals("ormma.internal.fireEvents({'stateChange': 'default'});", scripts.get(2));
        ormma.injectBridgeScript(adView);
        assertTrue(scripts.get(3).contains("var s=window.ormma={}"));
        assertTrue(scripts.get(3).endsWith("document.head.appendChild(scriptElement);"));
    }

    @Test
    public void eachBridgeTypeGivesItsBridge() {
        // For each type, getBridge hands back the very instance the ServiceLocator holds.
        assertSame(ServiceLocator.instance.get(OrmmaBridge.class), AdBridge.BridgeType.ormma.getBridge());
        assertSame(ServiceLocator.instance.get(RhythmBridge.class), AdBridge.BridgeType.rhythm.getBridge());
        assertSame(ServiceLocator.instance.get(RhythmLegacyBridge.class),
                AdBridge.BridgeType.rhythmLegacy.getBridge());
    }

    /**
     * Parses UTF-8 bytes; the cast assumes the parser returns an AdResponse.
     */
    static AdResponse parse(String xml) throws Exception {
        return (AdResponse) new AdResponseParser().parse(new ByteArrayInputStream(xml.getBytes("utf-8")));
    }

    @Test
    public void theResponseParserBuildsTheAds() throws Exception {
        // With a session-url attribute, response.url takes that value over the url attribute and
        // directUrl is false. Both ad and content elements join ads in document order, and the
        // non-numeric id x gives -1.
        AdResponse response = parse("<adresponse requestId=\"r9\" session-url=\"http://s.example/\" url=\"http://u.example/\">"
                + "<ad id=\"11\" url=\"http://m.example/1.mp4\" length=\"15\"/><ad id=\"x\" length=\"30\"/>"
                + "<content id=\"3\" url=\"http://m.example/c.mp4\" length=\"60\"/></adresponse>");
        assertEquals("r9", response.requestId);
        assertEquals("http://s.example/", response.url);
        assertFalse(response.directUrl);
        assertEquals(3, response.ads.size());
        assertEquals(11, response.getCurrentAd().getId());
        assertEquals("http://m.example/1.mp4", response.getCurrentAd().mediaUrl);
        // advance moves index and answers true while a next ad exists. At the third of three it
        // answers false and index stays 2, and getAd past the end gives null.
        assertTrue(response.advance());
        assertEquals(-1, response.getCurrentAd().getId());
        assertTrue(response.advance());
        assertEquals(60, response.getCurrentAd().length);
        assertFalse(response.advance());
        assertEquals(2, response.index);
        assertNull(response.getAd(3));

        // Without session-url, url comes from the url attribute and directUrl is true.
        response = parse("<adresponse requestId=\"r1\" url=\"http://u.example/\"/>");
        assertTrue(response.directUrl);
        assertEquals("http://u.example/", response.url);
        try {
            // A content element met before any adresponse element makes parse throw
            // NullPointerException.
            parse("<x><content id=\"1\"/><adresponse/></x>");
            fail();
        } catch (NullPointerException e) {
        }
    }

    @Test
    public void theAckReachesTheServerAndARefusalIsSwallowed() throws Exception {
        final List<String> got = new ArrayList<String>();
        // Port 0 takes a free port. The handler records each request URI and answers 200, and a
        // length of -1 sends no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        VideoDataSource.VideoAdInfo info = new VideoDataSource.VideoAdInfo();
        info.sourceType = 2;
        AdTracker tracker = new AdTracker(activity);
        Locale locale = Locale.getDefault();
        try {
            // German writes decimals with a comma, so completed=0.50 shows the fraction is written
            // with a dot and two places (0.5 becomes 0.50). The locale is reset right after the
            // run, before the assertion.
            Locale.setDefault(Locale.GERMANY);
            new AckRunnable(tracker, "r1", "a1", 0.5, info).run();
            Locale.setDefault(locale);
            assertEquals(Arrays.asList("http://ads.qualara.example/adServed?requestId=r1&id=a1&v=3"
                    + "&completed=0.50&sourceType=2"), got);
            // With the server stopped, the second run's request fails, yet run throws nothing and
            // no request is recorded.
            server.stop(0);
            new AckRunnable(tracker, "r1", "a1", 1, info).run();
        } finally {
            Locale.setDefault(locale);
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(1, got.size());
    }

    @Test
    public void playerControlsPlayPauseSeekShowTimesAndHide() {
        final List<String> heard = new ArrayList<String>();
        PlayerControls controls = new PlayerControls(activity);
        activity.setContentView(controls);
        controls.listener = new PlayerControls.ControlListener() {
            public void onAttach(PlayerControls c) {
            }

            public void onPlay() {
                heard.add("play");
            }

            public void onPause() {
                heard.add("pause");
            }

            public void onSeekStart() {
                heard.add("seek start");
            }

            public void onSeek(int progress) {
                heard.add("seek " + progress);
            }

            public void onSeekStop() {
                heard.add("seek stop");
            }
        };
        // 421 is the play control: its click gives play and leaves the controls INVISIBLE.
        // setPlaying(true) then swaps it for 422, the pause control, whose click gives pause and
        // keeps the controls visible.
        controls.findViewById(421).performClick();
        assertEquals(View.INVISIBLE, controls.getVisibility());
        controls.setVisibility(View.VISIBLE);
        controls.setPlaying(true);
        assertEquals(View.GONE, controls.findViewById(421).getVisibility());
        assertEquals(View.VISIBLE, controls.findViewById(422).getVisibility());
        controls.findViewById(422).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());

        SeekBar seekBar = (SeekBar) controls.findViewById(450);
        // The max acts as the duration in milliseconds. 3,725,000 ms elapsed is 1 h 2 min 5 s,
        // shown as 1:02:05. 4,000,000 − 3,725,000 leaves 275,000 ms, which is 4 min 35 s, shown as
        // -04:35. A buffer value of 50 gives 50% of 4,000,000, so the secondary progress is
        // 2,000,000.
        seekBar.setMax(4000000);
        controls.updateProgress(3725000, 50);
        assertEquals("1:02:05", ((TextView) controls.findViewById(430)).getText());
        assertEquals("-04:35", ((TextView) controls.findViewById(440)).getText());
        assertEquals(2000000, seekBar.getSecondaryProgress());
        // The listener methods are called directly. A user change forwards its progress, which is
        // why seek 1200 is heard before seek start.
        controls.onProgressChanged(seekBar, 1200, true);
        controls.onStartTrackingTouch(seekBar);
        controls.onStopTrackingTouch(seekBar);
        assertEquals(Arrays.asList("play", "pause", "seek 1200",
                "seek start", "seek stop"), heard);
        // The looper's clock is moved forward rather than slept: the controls are still shown
        // after 9 s and hidden after 11 s in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, controls.getVisibility());
    }
}
