/*
 * Banner network with a fixed id string. showAd always returns null, which by the interface
 * contract makes the dispenser try the next network, and unshowAd does nothing.
 */
package org.fenrenex.android.ad;

import android.view.View;

public class AdServeInterface implements AdNetworkInterface {

	private Listener listener;

	@Override
	public String getId() {
		return "adserve";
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
