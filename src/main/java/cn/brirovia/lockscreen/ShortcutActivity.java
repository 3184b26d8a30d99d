package cn.brirovia.lockscreen;

import android.content.Intent;

/**
 * The same list over the activities that make shortcuts.
 */
public class ShortcutActivity extends AppselectActivity {
	@Override
	protected Intent query() {
		// Only the chosen activity's package is stored, not a shortcut intent.
		return new Intent(Intent.ACTION_CREATE_SHORTCUT);
	}
}
