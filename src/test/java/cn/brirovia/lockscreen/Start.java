/*
 * Runs the app end to end for a look at it, with no assertions: a local ad server is loaded from a
 * properties file and made the JVM's HTTP proxy, Main is built and pictured, then a screen-off
 * broadcast brings up Lock. Lock is built from the very intent that broadcast started, waited on
 * until the server has recorded two requests, then drawn, saved, and its ad area described on the
 * console. Graphics run in native mode so the saved pictures hold real pixels.
 */
package cn.brirovia.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import standin.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.brirovia.util.LockiconUtil;

/**
 * Starts the app under Robolectric as its user does (README: the start command): the launcher
 * opens Main, then the screen goes off and Lock comes up with an ad from the ad server stand-in
 * (stubs/standin/ads.properties). Prints what each screen shows and saves a picture of it under
 * target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		AdServer server = new AdServer(AdServer.load("stubs/standin/ads.properties"));
		// The proxy settings are process-wide and set before any screen is built, so plain HTTP
		// requests through the JDK's URL connections go to the local server; start(0) gives back
		// the port it bound.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		show(main, "main");
		// Robolectric does not run the service Main requested, so it is created here before the
		// screen-off broadcast.
		Robolectric.buildService(LockService.class).create();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("screen off started " + started.getComponent().getShortClassName());
		// Built from the started intent, so Lock gets the same extras the service put in it.
		Lock lock = Robolectric.buildActivity(Lock.class, started).setup().get();
		android.view.ViewGroup ad = (android.view.ViewGroup) lock.findViewById(R.id.adlayout);
		// Up to 100 rounds of 50 ms, about 5 s, ending early once two requests are recorded; each
		// round idles the main looper so work posted back from other threads runs. The picture is
		// taken either way.
		for (int k = 0; k < 100 && server.records.size() < 2; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(300);
		show(lock, "lock");
		System.out.println("ad below the locks: " + describe(ad));
		server.stop();
	}

	/** The texts and images a view shows. */
	static String describe(View view) {
		// Buttons are TextViews too, so they give their text in quotes; this check comes before
		// the ViewGroup one.
		if (view instanceof android.widget.TextView) {
			return "\"" + ((android.widget.TextView) view).getText() + "\" ";
		}
		if (view instanceof android.widget.ImageView) {
			android.graphics.drawable.Drawable d = ((android.widget.ImageView) view).getDrawable();
			// An image without a drawable adds nothing; otherwise its intrinsic size is given.
			return d == null ? "" : "[image " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() + "] ";
		}
		String text = "";
		if (view instanceof android.view.ViewGroup) {
			// Children in order, depth first; a view of any other kind gives an empty string.
			for (int k = 0; k < ((android.view.ViewGroup) view).getChildCount(); k++) {
				text += describe(((android.view.ViewGroup) view).getChildAt(k));
			}
		}
		return text;
	}

	static void show(Activity activity, String name) throws Exception {
		// Idling first lets pending layout and posted work run, so the decor view has its size; a
		// zero width or height would make createBitmap throw.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		LockiconUtil slots = new LockiconUtil(activity);
		System.out.println(activity.getClass().getSimpleName() + " shows " + decor.getWidth() + "x"
				+ decor.getHeight() + ": locks blue=" + slots.getblueicon() + " yellow="
				+ slots.getyellowicon() + " (ringer " + slots.getvolume() + ") green="
				+ slots.getgreenicon() + " red=" + slots.getredicon());
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		// The path is relative to the working directory, and target/ must already exist for the
		// stream to open.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name + ".png");
	}
}
