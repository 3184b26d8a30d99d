package cn.brirovia.lockscreen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.brirovia.util.LockiconUtil;

/**
 * Holds the statics that LockView (through Main) and UnLockView (through Lock) read, and loads
 * them. loadbitmaps() must run before the view is inflated.
 */
public abstract class LockBaseActivity extends Activity {
	/**
	 * Shared by Main and Lock: whichever activity ran loadbitmaps last decides what both views
	 * draw.
	 */
	public static int screenx;
	public static DisplayMetrics dm;
	public static Bitmap blueoriginal;
	public static Bitmap bluelock, bluelockline, blueshow, blueicon;
	public static Bitmap yellowlock, yellowlockline, yellowshow, yellowicon;
	public static Bitmap greenlock, greenlockline, greenshow, greenicon;
	public static Bitmap redlock, redlockline, redshow, redicon;

	protected void loadbitmaps() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenx = dm.widthPixels;
		// getvolume must not return null here, or the equals calls below throw.
		LockiconUtil lock = new LockiconUtil(this);
		blueoriginal = bitmap(R.drawable.blue);
		bluelock = bitmap(R.drawable.blue);
		bluelockline = bitmap(R.drawable.blueline);
		blueshow = bitmap(R.drawable.blueshow);
		blueicon = icon(lock.getblueicon(), R.drawable.blueicon);
		// The yellow pictures follow the stored ringer state.
		if (lock.getvolume().equals("silent")) {
			yellowlock = bitmap(R.drawable.yellowsilent);
			yellowicon = icon(lock.getyellowicon(), R.drawable.silent);
		} else if (lock.getvolume().equals("shock")) {
			yellowlock = bitmap(R.drawable.yellowshock);
			yellowicon = icon(lock.getyellowicon(), R.drawable.shock);
		} else {
			yellowlock = bitmap(R.drawable.yellow);
			yellowicon = icon(lock.getyellowicon(), R.drawable.voice);
		}
		yellowlockline = bitmap(R.drawable.yellowline);
		yellowshow = bitmap(R.drawable.yellowshow);
		greenlock = bitmap(R.drawable.green);
		greenlockline = bitmap(R.drawable.greenline);
		greenshow = bitmap(R.drawable.greenshow);
		greenicon = icon(lock.getgreenicon(), R.drawable.greenicon);
		redlock = bitmap(R.drawable.red);
		redlockline = bitmap(R.drawable.redline);
		redshow = bitmap(R.drawable.redshow);
		redicon = icon(lock.getredicon(), R.drawable.redicon);
	}

	private Bitmap bitmap(int id) {
		// Every resource passed here must be a bitmap image; any other drawable fails the cast.
		return ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
	}

	/**
	 * A slot holds its colour name by default, else a package: that app's icon, drawn at the
	 * lock's size, stands for it. A package that is gone falls back to the default icon.
	 */
	private Bitmap icon(String slot, int defaultid) {
		// The default is loaded first because its size sets the size of a drawn app icon: a 48x48
		// default gives a 48x48 app icon.
		Bitmap icon = bitmap(defaultid);
		try {
			// A colour name is no package, so it throws NameNotFoundException and the default
			// stays.
			Drawable d = getPackageManager().getApplicationIcon(slot);
			Bitmap b = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, b.getWidth(), b.getHeight());
			d.draw(new Canvas(b));
			return b;
		} catch (PackageManager.NameNotFoundException e) {
			return icon;
		}
	}
}
