// Stand-in for the Mobclix SDK (an ad service, not rebuilt): the members MobclixBridge calls.
package com.mobclix.android.sdk;

import android.content.Context;

import java.util.ArrayList;

import standin.NetworkView;

/**
 * Loads as soon as it is made, with the application id of the manifest's
 * com.mobclix.APPLICATION_ID meta-data.
 */
public class MobclixAdView extends NetworkView {
	private static final int UNAVAILABLE = -503;
	private ArrayList<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	private boolean paused;

	MobclixAdView(Context context, String name) {
		super(context, name, 0xFF00838F);
		load(metaData(context, "com.mobclix.APPLICATION_ID"));
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	public void pause() {
		paused = true;
	}

	@Override
	protected void answer(boolean fill) {
		for (MobclixAdViewListener listener : listeners) {
			if (paused) {
				return;
			}
			if (fill) {
				listener.onSuccessfulLoad(this);
			} else {
				listener.onFailedLoad(this, UNAVAILABLE);
			}
		}
	}
}
