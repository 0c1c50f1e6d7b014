/*
 * Defines the contract for an interstitial ad source. A caller sets a listener, asks for the next
 * ad with loadNext, watches getStatus while it loads, and calls show once the status is READY. The
 * listener then hears whether the ad failed, was shown or was closed.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public interface InterstitialNetworkInterface {

	enum Status {
		IDLE, LOADING, READY, NO_FILL, FAILURE
	}

	interface Listener {
		void interstitialFailed(InterstitialNetworkInterface ini, String reason);

		void interstitialShown();

		void interstitialClosed();
	}

	String getId();

	void setListener(Listener listener);

	void loadNext(Activity activity, String adUnitId);

	Status getStatus();

	/**
	 * Only valid while the status is READY.
	 */
	void show(Activity activity);

}
