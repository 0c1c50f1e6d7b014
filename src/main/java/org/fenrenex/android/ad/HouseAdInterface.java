package org.fenrenex.android.ad;

import android.view.View;

/**
 * House ad network with an id chosen by the caller. It has no ads of its own: showAd always
 * returns null and never calls the listener.
 */
public class HouseAdInterface implements AdNetworkInterface {

	private final String id;

	public HouseAdInterface(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setListener(Listener listener) {
	}

	@Override
	public View showAd(AdViewContext context, String networkTag) {
		return null;
	}

	@Override
	public void unshowAd(AdViewContext context) {
	}

}
