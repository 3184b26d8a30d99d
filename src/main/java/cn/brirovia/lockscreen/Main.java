package cn.brirovia.lockscreen;

import android.content.Intent;
import android.os.Bundle;

import cn.brirovia.view.LockView;

/**
 * The editor: shows the four locks to try and to long-press, and starts the service that brings
 * up Lock when the screen goes off.
 */
public class Main extends LockBaseActivity {
	private LockView lockview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, because LockView reads the statics while drawing.
		loadbitmaps();
		setContentView(R.layout.main);
		lockview = (LockView) findViewById(R.id.lockview);
		lockview.setparentactivity(this);
		// Calling this on every create starts no second service; LockService.onCreate runs once.
		startService(new Intent(this, LockService.class));
	}

	/**
	 * Back from an edit screen: the slot may hold another app now.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadbitmaps();
		lockview.invalidate();
	}
}
