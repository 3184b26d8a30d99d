// Stand-in for the AMoAd SDK (an ad service, not rebuilt): the members JaAmoadBridge calls. AMoAd
// tells its caller nothing; its placeholder shows.
package jp.co.cyberagent;

import android.content.Context;

import standin.NetworkView;

public class AMoAdView extends NetworkView {
	private String sid;

	public AMoAdView(Context context) {
		super(context, "AMoAd", 0xFFEF6C00);
	}

	/** The stand-in loads once per request. */
	public void setInterval(int interval) {
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void requestFreshAd() {
		load(sid);
	}
}
