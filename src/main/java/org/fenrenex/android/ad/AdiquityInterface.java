/*
 * Banner network whose id comes from the constructor. showAd always returns null, so the dispenser
 * falls through to the next network, and unshowAd does nothing. setListener only stores the
 * listener for getListener.
 */
package org.fenrenex.android.ad;

import android.view.View;

public class AdiquityInterface implements AdNetworkInterface {
	
	private final String id;

	private Listener listener;
	
	public AdiquityInterface(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	Listener getListener() {
		return listener;
	}

	@Override
	public View showAd(AdViewContext context, String networkTag) {
		return null;
	}

	@Override
	public void unshowAd(AdViewContext context) {
	}
	
}
