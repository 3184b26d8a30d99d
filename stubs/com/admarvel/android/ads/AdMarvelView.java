// Stand-in for the AdMarvel SDK (an ad service, not rebuilt): the members its callers use.
package com.admarvel.android.ads;

import android.content.Context;

import java.util.Map;

import standin.NetworkView;

/**
 * Fills a request that names both a partner id and a site id.
 */
public class AdMarvelView extends NetworkView {
	public interface AdMarvelViewListener {
		void onReceiveAd(AdMarvelView view);

		void onFailedToReceiveAd(AdMarvelView view, int errorCode, Utils.ErrorReason reason);

		void onClickAd(AdMarvelView view, String url);

		void onClose();

		void onExpand();

		void onRequestAd(AdMarvelView view);
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context) {
		super(context, "AdMarvel", 0xFFAD1457);
	}

	/** Each network that has a publisher id is ready at once. */
	public static void initialize(Context context, Map<SDKAdNetwork, String> publisherIds,
			AdMarvelInitializeListener listener) {
		for (SDKAdNetwork network : publisherIds.keySet()) {
			listener.onInitialized(network);
		}
	}

	/** Nothing was started by initialize, so nothing is to stop. */
	public static void uninitialize(Context context, Map<SDKAdNetwork, String> publisherIds) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	/** Click handling of the real view; the placeholder is not clickable. */
	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setEnableInAppBrowser(boolean enable) {
	}

	public void requestNewAd(Map<String, String> params, String partnerId, String siteId) {
		if (listener != null) {
			listener.onRequestAd(this);
		}
		load(partnerId == null || partnerId.length() == 0 ? null : siteId);
	}

	@Override
	protected void answer(boolean fill) {
		if (listener == null) {
			return;
		}
		if (fill) {
			listener.onReceiveAd(this);
		} else {
			listener.onFailedToReceiveAd(this, 0, Utils.ErrorReason.NO_AD_FOUND);
		}
	}
}
