// Stand-in for the i-mobile SDK (an ad service, not rebuilt): the members JaIMobileBridge calls.
package jp.co.imobile.android;

import android.content.Context;

import standin.NetworkView;

/**
 * Loads for the publisher of the manifest's i-mobile_Publisher_ID meta-data.
 */
public class AdView extends NetworkView {
	private String publisherId;
	private AdViewRequestListener listener;

	private AdView(Context context) {
		super(context, "i-mobile", 0xFF37474F);
		publisherId = metaData(context, "i-mobile_Publisher_ID");
	}

	public static AdView create(Context context, int mid, int asid) {
		return new AdView(context);
	}

	public void setOnRequestListener(AdViewRequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		load(publisherId);
	}

	@Override
	protected void answer(boolean fill) {
		if (listener == null) {
			return;
		}
		if (fill) {
			listener.onCompleted(new AdRequestResult(), this);
		} else {
			listener.onFailed(new AdRequestResult(), this);
		}
	}
}
