package cn.brirovia.lockscreen;

import android.os.Bundle;

import cn.brirovia.ad.MenueAdLayout;
import cn.brirovia.view.UnLockView;

/**
 * The lock screen, started when the screen goes off, with an ad below the locks.
 */
public class Lock extends LockBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before setContentView, as UnLockView reads these statics.
		loadbitmaps();
		setContentView(R.layout.lock);
		((UnLockView) findViewById(R.id.unlockview)).setparentactivity(this);
	}

	@Override
	protected void onDestroy() {
		((MenueAdLayout) findViewById(R.id.adlayout)).onDestroy();
		// The ad layout was destroyed first, so its timed reloads stop with the screen.
		super.onDestroy();
	}
}
