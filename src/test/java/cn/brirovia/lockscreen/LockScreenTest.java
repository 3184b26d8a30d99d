/*
 * Checks the lock screen app under Robolectric by sending raw touch events straight to the lock
 * views and reading what the shadows record: started activities and services, toasts, dialogs, the
 * ringer mode and the per-slot settings kept through LockiconUtil. Each drag presses, moves and
 * lifts in one column, picked by an x constant, and the test then reads the next started activity
 * and whether the screen is finishing. Choices written with slots() before lock() or Main is built
 * are what that screen acts on, so each test stores its settings first and builds the screen
 * after. The long-press helpers open the menu dialog and the chooser screens its rows start.
 */
package cn.brirovia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import cn.brirovia.util.LockiconUtil;
import cn.brirovia.view.LockView;
import cn.brirovia.view.UnLockView;

/**
 * Drags under the default 320 px wide mdpi screen: the columns sit at x 43, 123, 203 and 283.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	/**
	 * Each is the x of one lock's column, named after its colour; a drag uses only one, so the x
	 * alone decides which lock moves.
	 */
	static final int BLUE = 43, YELLOW = 123, GREEN = 203, RED = 283;
	/**
	 * Package name of the fake app that tests install and store into a slot.
	 */
	static final String APP = "org.example.app";

	/**
	 * Down time and event time are both now and there is no meta state; the event goes straight to
	 * the view, not through a window.
	 */
	static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Presses at restY, drags down to toY and lifts. */
	static void drag(View view, int x, int restY, int toY) {
		// The lift is sent at toY, the same point as the last move, so nothing moves between the
		// final move and the lift.
		touch(view, MotionEvent.ACTION_DOWN, x, restY);
		touch(view, MotionEvent.ACTION_MOVE, x, restY + 20);
		touch(view, MotionEvent.ACTION_MOVE, x, toY);
		touch(view, MotionEvent.ACTION_UP, x, toY);
	}

	static ComponentName install(String packagename, String action, String category) {
		// The activity class is always the package name plus .Start; the returned component is
		// what started(...) is compared with.
		ComponentName component = new ComponentName(packagename, packagename + ".Start");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// IfNotPresent keeps a second install of the same package from adding the activity twice,
		// though another filter is still added.
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		// A null category gives a filter with the action alone, as the view and create-shortcut
		// installs below use.
		if (category != null) {
			filter.addCategory(category);
		}
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	static ComponentName installLauncher(String packagename) {
		// Main action with the launcher category gives the package a launchable activity; the test
		// with a view filter only shows that nothing is started without it.
		return install(packagename, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
	}

	static LockiconUtil slots() {
		// A new helper on the application context on each call; what one writes, a later one and
		// the screens built after it read back.
		return new LockiconUtil(RuntimeEnvironment.getApplication());
	}

	static Lock lock() {
		// setup() takes the activity through create, start and resume, so its views exist and can
		// take touches; each call gives a new activity.
		return Robolectric.buildActivity(Lock.class).setup().get();
	}

	static View unlockview(Lock lock) {
		return lock.findViewById(R.id.unlockview);
	}

	/**
	 * Takes the next started activity off the shadow's queue, so each call sees a later one; null
	 * when none was started, and also for an intent that names only an action.
	 */
	static ComponentName started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent();
	}

	@Test
	public void screenOffStartsLockOnceMainStartedTheService() {
		// setup() runs Main's creation, which must have asked for LockService; the assert reads
		// that request.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(LockService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		// Robolectric does not run a requested service, so it is created by hand here, before the
		// screen-off broadcast is sent.
		Robolectric.buildService(LockService.class).create();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Runs the queued broadcast delivery on the main looper; the Lock start is then read from
		// the application, not from Main.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Lock.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void blueOpensTheDialerOrTheChosenAppAndUnlocks() {
		Lock lock = lock();
		// With nothing stored for blue, the drop starts an intent with only the call-button
		// action, so its action is checked rather than a component.
		drag(unlockview(lock), BLUE, 180, 290);
		assertEquals("android.intent.action.CALL_BUTTON",
				shadowOf(lock).getNextStartedActivity().getAction());
		assertTrue(lock.isFinishing());

		ComponentName app = installLauncher(APP);
		// Once blue holds a launchable package, the same drop starts that package's launcher
		// activity instead.
		slots().setblueicon(APP);
		lock = lock();
		drag(unlockview(lock), BLUE, 180, 290);
		assertEquals(app, started(lock));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void aChosenPackageWithoutLauncherOpensNothingButStillUnlocks() {
		// Only a view filter and no launcher entry: the stored package has nothing to launch, yet
		// the drop still finishes the lock.
		install(APP, Intent.ACTION_VIEW, null);
		slots().setblueicon(APP);
		Lock lock = lock();
		drag(unlockview(lock), BLUE, 180, 290);
		assertNull(started(lock));
		assertTrue(lock.isFinishing());
	}

	/**
	 * At density 2 the drops are twice those of density 1, from the first start on. The screen is
	 * 320 px wide here too, as the columns are set once for all views.
	 */
	@Test
	@Config(qualifiers = "w160dp-xhdpi")
	public void onDensityTwoTheLocksDropTwiceAsFar() {
		// Both views keep blueheight in a static field that outlives one activity; zeroing it lets
		// this run begin as a first start does.
		UnLockView.blueheight = 0;
		LockView.blueheight = 0;
		Lock lock = lock();
		// At density 2 the line is 2 × 140 px plus the height of Lock.blueoriginal; the press
		// starts 50 px above it and the lift comes 170 px below.
		int line = 2 * 140 + Lock.blueoriginal.getHeight();
		drag(unlockview(lock), BLUE, line - 50, line + 170);
		assertTrue(lock.isFinishing());

		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main's line uses 2 × 100 px plus its own picture's height, against the lock's 2 × 140.
		line = 2 * 100 + Main.blueoriginal.getHeight();
		drag(main.findViewById(R.id.lockview), BLUE, line - 50, line + 170);
		assertTrue(main.isFinishing());
	}

	@Test
	public void dragAboveTheLineDoesNothing() {
		Lock lock = lock();
		// Same press as the blue test but lifted at 260 instead of 290, short of the line at
		// density 1, so nothing starts and the lock stays.
		drag(unlockview(lock), BLUE, 180, 260);
		assertNull(started(lock));
		assertFalse(lock.isFinishing());
	}

	@Test
	public void yellowCyclesTheRingerAndSwapsItsPictures() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		Lock lock = lock();
		// The pixel at (30, 30) tells which ringer picture is shown; this is the colour the loop
		// expects for normal, so the lock opens in the normal state.
		assertEquals(0xFFA68B00, Lock.yellowicon.getPixel(30, 30));
		// From normal, each gesture steps to silent, then vibrate, then normal again; the three
		// arrays hold the ringer mode, stored word and picture colour for each step.
		int[] modes = { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
				AudioManager.RINGER_MODE_NORMAL };
		String[] stored = { "silent", "shock", "normal" };
		int[] icons = { 0xFF616161, 0xFFBF4000, 0xFFA68B00 };
		for (int k = 0; k < 3; k++) {
			// One change per gesture, however far the drag goes on past the line.
			touch(unlockview(lock), MotionEvent.ACTION_DOWN, YELLOW, 220);
			touch(unlockview(lock), MotionEvent.ACTION_MOVE, YELLOW, 240);
			touch(unlockview(lock), MotionEvent.ACTION_MOVE, YELLOW, 330);
			touch(unlockview(lock), MotionEvent.ACTION_MOVE, YELLOW, 340);
			// Back up to the rest spot before lifting, so the slide home is a single step.
			touch(unlockview(lock), MotionEvent.ACTION_MOVE, YELLOW, 191);
			touch(unlockview(lock), MotionEvent.ACTION_UP, YELLOW, 191);
			Thread.sleep(100);
			assertEquals(modes[k], audio.getRingerMode());
			assertEquals(stored[k], slots().getvolume());
			assertEquals(icons[k], Lock.yellowicon.getPixel(30, 30));
		}
		assertFalse(lock.isFinishing());

		// A stored state is shown again by the next lock screen.
		slots().setvolume("shock");
		// The word stored just before is vibrate's, so this new lock shows vibrate's colour, the
		// second entry of icons.
		lock();
		assertEquals(0xFFBF4000, Lock.yellowicon.getPixel(30, 30));
	}

	@Test
	public void yellowWithAChosenAppOpensItAndUnlocks() {
		ComponentName app = installLauncher(APP);
		slots().setyellowicon(APP);
		Lock lock = lock();
		// With an app in yellow the drop opens it and unlocks instead of stepping the ringer, so
		// the stored word stays normal.
		drag(unlockview(lock), YELLOW, 220, 330);
		assertEquals(app, started(lock));
		assertTrue(lock.isFinishing());
		assertEquals("normal", slots().getvolume());
	}

	@Test
	public void greenJustUnlocks() {
		Lock lock = lock();
		// Green has no target: it only finishes the lock.
		drag(unlockview(lock), GREEN, 170, 280);
		assertNull(started(lock));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void redOpensMessagingThenAnSmsReceiverThenNothing() {
		// No messaging app at all: nothing opens, the lock still goes.
		Lock lock = lock();
		drag(unlockview(lock), RED, 200, 310);
		assertNull(started(lock));
		assertTrue(lock.isFinishing());

		// An app that receives SMS_RECEIVED stands in for the missing com.android.mms.
		ComponentName sms = installLauncher("org.example.sms");
		// A receiver for the SMS received action in the same package; the drop then opens that
		// package's launcher activity, not the receiver.
		ComponentName receiver = new ComponentName("org.example.sms", "org.example.sms.Receiver");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addReceiverIfNotPresent(receiver);
		pm.addIntentFilterForReceiver(receiver,
				new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		lock = lock();
		drag(unlockview(lock), RED, 200, 310);
		assertEquals(sms, started(lock));

		// Once a com.android.mms launcher exists it wins over the receiving app, and a package
		// stored in red wins over both.
		ComponentName mms = installLauncher("com.android.mms");
		lock = lock();
		drag(unlockview(lock), RED, 200, 310);
		assertEquals(mms, started(lock));

		ComponentName app = installLauncher(APP);
		slots().setredicon(APP);
		lock = lock();
		drag(unlockview(lock), RED, 200, 310);
		assertEquals(app, started(lock));
	}

	@Test
	public void mainShowsTheTipAndDragsAsTheLockDoes() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Main's drags sit 40 px above Lock's (140 to 250 against 180 to 290), as its line uses
		// 100 where Lock's uses 140 in the density test; a blue drop here also starts the dialer
		// and finishes.
		drag(main.findViewById(R.id.lockview), BLUE, 140, 250);
		assertEquals(main.getString(R.string.edit_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("android.intent.action.CALL_BUTTON",
				shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());

		// A fresh Main, since the first one has finished.
		main = Robolectric.buildActivity(Main.class).setup().get();
		drag(main.findViewById(R.id.lockview), GREEN, 130, 240);
		assertTrue(main.isFinishing());
	}

	/** Long press in Main, then the given menu row; gives the screen that row starts. */
	static Intent longPress(Main main, int x, int y, int row) {
		View view = main.findViewById(R.id.lockview);
		shadowOf(main).getNextStartedService();
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Advancing the looper past the long-press timeout with the finger still down lets the
		// view's delayed long-press check run; the lift comes only after it.
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
		touch(view, MotionEvent.ACTION_UP, x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Three rows: row 0 the app chooser, row 1 the shortcut list, row 2 the default icon, as
		// the tests below use them.
		assertEquals(3, dialog.getListView().getAdapter().getCount());
		assertEquals(main.getString(R.string.menu_app), dialog.getListView().getAdapter().getItem(0));
		shadowOf(dialog).clickOnItem(row);
		// What the chosen row started; callers check its class and its whichflag extra.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aLongPressHeldOpenEditsThePressedLock() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View view = main.findViewById(R.id.lockview);
		// A quick tap on blue first, then red is pressed and held without lifting; the menu opened
		// by that hold edits red, the lock under the held finger.
		touch(view, MotionEvent.ACTION_DOWN, BLUE, 140);
		touch(view, MotionEvent.ACTION_UP, BLUE, 140);
		touch(view, MotionEvent.ACTION_DOWN, RED, 150);
		shadowOf(Looper.getMainLooper())
				.idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("red", shadowOf(main).getNextStartedActivity().getStringExtra("whichflag"));
	}

	static void choose(AppselectActivity list, String packagename) {
		ListView view = list.getListView();
		// Clicks every row whose package matches, passing null as the view and the position as the
		// id; the chooser must finish after a click, so the assert also fails when no row matched.
		for (int k = 0; k < view.getCount(); k++) {
			if (((android.content.pm.ResolveInfo) view.getItemAtPosition(k)).activityInfo.packageName
					.equals(packagename)) {
				view.performItemClick(null, k, k);
			}
		}
		assertTrue(list.isFinishing());
	}

	@Test
	public void longPressChoosesAnAppForTheSlotAndShowsItsIcon() {
		installLauncher(APP);
		// A flat magenta icon lets the later pixel check tell the app's icon apart from the lock's
		// own picture.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setApplicationIcon(APP, new ColorDrawable(Color.MAGENTA));
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Intent intent = longPress(controller.get(), BLUE, 140, 0);
		assertEquals(AppselectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("blue", intent.getStringExtra("whichflag"));

		choose(Robolectric.buildActivity(AppselectActivity.class, intent).setup().get(), APP);
		assertEquals(APP, slots().getblueicon());
		// After pause, stop, restart, start and resume, Main shows the stored choice and
		// Main.blueicon holds the app's icon.
		controller.pause().stop().restart().start().resume();
		assertEquals(Color.MAGENTA, Main.blueicon.getPixel(30, 30));
	}

	@Test
	public void longPressChoosesAShortcutOrGivesTheDefaultBack() {
		// The only package answering the create-shortcut action, hence a shortcut list of one row.
		install("org.example.shortcut", Intent.ACTION_CREATE_SHORTCUT, null);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Intent intent = longPress(controller.get(), RED, 150, 1);
		assertEquals(ShortcutActivity.class.getName(), intent.getComponent().getClassName());
		ShortcutActivity list = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
		assertEquals(1, list.getListView().getCount());
		choose(list, "org.example.shortcut");
		assertEquals("org.example.shortcut", slots().getredicon());

		// The default row on yellow also puts the ringer back to normal.
		slots().setyellowicon(APP);
		// The yellow slot, stored word and ringer are all moved off their defaults, so the default
		// row can be seen to restore each one.
		slots().setvolume("silent");
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		intent = longPress(controller.get(), YELLOW, 170, 2);
		assertEquals("yellow", intent.getStringExtra("whichflag"));
		// create() alone is enough: the activity stores the default and finishes during creation.
		assertTrue(Robolectric.buildActivity(DefaulticonActivity.class, intent).create().get()
				.isFinishing());
		// A slot's default is its own colour name; red keeps its shortcut, so only the pressed
		// slot changes.
		assertEquals("yellow", slots().getyellowicon());
		assertEquals("normal", slots().getvolume());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("org.example.shortcut", slots().getredicon());
	}
}
