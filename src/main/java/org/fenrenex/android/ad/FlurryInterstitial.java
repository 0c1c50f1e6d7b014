/*
 * Interstitial network whose status is final and set to IDLE, so getStatus reports IDLE on every
 * call and never READY. loadNext only logs the unit id and the status, and show does nothing.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public class FlurryInterstitial implements InterstitialNetworkInterface {

	private static final boolean DEBUG = true;

	private final String networkId;

	private Listener listener;

	private final Status status;

	private static void log(String msg) {
		AdDispenser.log(msg);
	}

	public FlurryInterstitial(String networkId) {
		this.networkId = networkId;
		status = Status.IDLE;
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public String getId() {
		return networkId;
	}

	@Override
	public void loadNext(Activity activity, String adUnitId) {
		if (DEBUG)
			log("FlurryInterstitial.loadNext " + adUnitId + ", status="
					+ status);
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void show(Activity activity) {
	}

}
