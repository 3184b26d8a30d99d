// Stand-in for the rest of the Prisadex SDK (an ad service, not rebuilt): the members that ThriftSource and the AdMarvel Prisadex adapter call.
package com.prisadex.advertising;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Shows its ad over the whole screen once prepared; closing it tells the listener. */
public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context, 2);
	}

	@Override
	void show() {
		Dialog dialog = new Dialog(getContext(), android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialDismissed(InterstitialAdView.this);
				}
			}
		});
		dialog.show();
	}
}
