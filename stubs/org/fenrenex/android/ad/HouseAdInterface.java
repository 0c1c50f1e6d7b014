// Stand-in for the house-ad network, whose ads come from an ad service that can't be had here.
// It has no ads of its own: showAd returns null and never calls the listener, so a draw that
// picks it shows no ad. The id is chosen by the caller.
package org.fenrenex.android.ad;

import android.view.View;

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
