// Stand-in for the MoPub SDK (an ad service, not rebuilt): the members MoPubBridge calls.
package com.mopub.mobileads;

import android.content.Context;

import standin.NetworkView;

public class MoPubView extends NetworkView {
	public interface OnAdLoadedListener {
		void OnAdLoaded(MoPubView view);
	}

	public interface OnAdFailedListener {
		void OnAdFailed(MoPubView view);
	}

	public interface OnAdClosedListener {
		void OnAdClosed(MoPubView view);
	}

	private String adUnitId;
	private boolean destroyed;
	private OnAdLoadedListener loadedListener;
	private OnAdFailedListener failedListener;

	public MoPubView(Context context) {
		super(context, "MoPub", 0xFF6A1B9A);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd() {
		load(adUnitId);
	}

	/** The stand-in never reloads by itself, so there is nothing to switch. */
	public void setReFlush(boolean reFlush) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		loadedListener = listener;
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	/** The stand-in shows no full-screen ad, so it never closes one. */
	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void destroy() {
		destroyed = true;
	}

	@Override
	protected void answer(boolean fill) {
		if (destroyed) {
			return;
		}
		if (fill && loadedListener != null) {
			loadedListener.OnAdLoaded(this);
		} else if (!fill && failedListener != null) {
			failedListener.OnAdFailed(this);
		}
	}
}
