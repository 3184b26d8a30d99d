package standin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in, not a real ad network: the plain placeholder that each network's view shows (one
 * solid block with the network's name) and its answer to a load, given on the main looper: a fill
 * for a non-empty id, no fill for a missing or empty one.
 */
public class NetworkView extends TextView {

	public NetworkView(Context context, String name, int color) {
		super(context);
		setText(name);
		setTextColor(Color.WHITE);
		setBackgroundColor(color);
		setGravity(Gravity.CENTER);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density + 0.5f));
	}

	/** Loads with id; answer(...) tells the result on the main looper. */
	protected void load(String id) {
		final boolean fill = id != null && id.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				answer(fill);
			}
		});
	}

	/** Tells the listener that the caller set. */
	protected void answer(boolean fill) {
	}

	/** The app's manifest meta-data value as text, where a network that is given no id reads it. */
	public static String metaData(Context context, String key) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key);
			return value == null ? null : value.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
