package cn.brirovia.lockscreen;

import android.app.Activity;
import android.os.Bundle;

import cn.brirovia.util.LockiconUtil;

/**
 * Gives the slot named by the "whichflag" extra its default icon and action back.
 */
public class DefaulticonActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It has no screen of its own; Main reloads the icons in onRestart after this finishes.
		new LockiconUtil(this).reseticon(getIntent().getStringExtra("whichflag"));
		finish();
	}
}
