/*
 * Interstitial network whose methods do nothing. getId and getStatus return null, so callers
 * reading the status must handle null.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public class AirPushInterstitialInterface implements InterstitialNetworkInterface {

	@Override
	public void setListener(Listener listener) {
	}

	@Override
	public String getId() {
		return null;
	}

	@Override
	public Status getStatus() {
		return null;
	}

	@Override
	public void show(Activity activity) {
	}

	@Override
	public void loadNext(Activity activity, String adUnitId) {
	}

}
