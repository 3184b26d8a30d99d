package cn.brirovia.lockscreen;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The long-press menu in the order LockView.showdialog reads it: choose app, choose shortcut,
 * default icon.
 */
public class Myadapter extends ArrayAdapter<String> {
	public Myadapter(Context context) {
		// Positions follow R.array.menu, so reordering its entries changes what each choice does.
		super(context, android.R.layout.simple_list_item_1, context.getResources()
				.getStringArray(R.array.menu));
	}
}
