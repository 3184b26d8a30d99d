/*
 * ShortcutActivity reuses this screen by overriding query() alone, so onCreate and the tap
 * handling serve both lists. A whichflag other than blue, yellow, green or red stores nothing, yet
 * the screen still closes.
 */
package cn.brirovia.lockscreen;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.brirovia.util.LockiconUtil;

/**
 * Lists the launchable apps; a tap stores that package for the slot named by the "whichflag"
 * extra, then closes.
 */
public class AppselectActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PackageManager pm = getPackageManager();
		// The default row view is a single TextView. Each row therefore replaces its text with the
		// app label and places the app icon at its left, loading both from PackageManager every
		// time a row is drawn.
		setListAdapter(new ArrayAdapter<ResolveInfo>(this, android.R.layout.simple_list_item_1,
				pm.queryIntentActivities(query(), 0)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = (TextView) super.getView(position, convertView, parent);
				ResolveInfo info = getItem(position);
				item.setText(info.loadLabel(pm));
				item.setCompoundDrawablesWithIntrinsicBounds(info.loadIcon(pm), null, null, null);
				return item;
			}
		});
	}

	/**
	 * The activities this screen offers.
	 */
	protected Intent query() {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Only the package is stored, so a slot records the app and not the exact activity or
		// shortcut that was tapped.
		String packagename = ((ResolveInfo) l.getItemAtPosition(position)).activityInfo.packageName;
		LockiconUtil lock = new LockiconUtil(this);
		String whichflag = getIntent().getStringExtra("whichflag");
		if (whichflag.equals("blue")) {
			lock.setblueicon(packagename);
		} else if (whichflag.equals("yellow")) {
			lock.setyellowicon(packagename);
		} else if (whichflag.equals("green")) {
			lock.setgreenicon(packagename);
		} else if (whichflag.equals("red")) {
			lock.setredicon(packagename);
		}
		finish();
	}
}
