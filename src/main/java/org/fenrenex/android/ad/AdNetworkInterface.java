package org.fenrenex.android.ad;

import android.view.View;

public interface AdNetworkInterface {

	/**
	 * The reason string that noAd passes when a network has no ad to serve.
	 */
	public static final String REASON_NO_FILL = "no-fill";

	interface Listener {
		void adClick(AdNetworkInterface nwi, AdViewContext context);

		void adImpression(AdNetworkInterface nwi, AdViewContext context);

		void noAd(AdNetworkInterface nwi, AdViewContext context,
				String reason);
	}

	String getId();

	void setListener(Listener listener);

	/**
	 * A null return means no view is handed back, and the dispenser tries the next network.
	 */
	View showAd(AdViewContext context, final String networkTag);

	void unshowAd(AdViewContext context);

}
