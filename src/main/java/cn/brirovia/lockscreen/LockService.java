/*
 * A started service whose only job is to keep the ACTION_SCREEN_OFF receiver registered while it
 * lives. onBind returns null, so binding is refused.
 */
package cn.brirovia.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Started by Main; while it runs, the screen going off starts Lock.
 */
public class LockService extends Service {
	private BroadcastReceiver screenoff = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent lock = new Intent(context, Lock.class);
			// The receiver's context is not an activity, so starting Lock from it needs a new
			// task.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(lock);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenoff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenoff);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
