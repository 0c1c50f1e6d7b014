/*
 * Interstitial network whose loadNext does nothing and whose show only sets status to LOADING.
 * lastLoad is never assigned in this class, so it stays 0 and getStatus reports IDLE whatever
 * status holds.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public class AppLovinInterstitial implements InterstitialNetworkInterface {

	private static final boolean DEBUG = true;

	private final String networkId;
	
	private Listener listener;

	private long lastLoad;

	private Status status;

	private Activity activity;

	private static void log(String msg) {
		AdDispenser.log(msg);
	}

	public AppLovinInterstitial(String networkId) {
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
	public Status getStatus() {
		// A lastLoad of 0 overrides the stored status and is reported as IDLE.
		if (lastLoad == 0) {
			return Status.IDLE;
		} else {
			return status;
		}
	}

	@Override
	public void loadNext(Activity activity, String adUnitId) {
	}

	@Override
	public void show(Activity activity) {
		status = Status.LOADING;
	}

}
