/*
 * Wraps the Facebook Audience Network interstitial SDK and also acts as its listener. loadNext
 * creates a new ad object for the unit id, starts loading with this instance as listener and sets
 * LOADING. getStatus reports READY whenever the SDK says the current ad is loaded; otherwise it
 * returns the stored status. Display and dismissal are forwarded to the interstitial listener, and
 * dismissal resets the state to IDLE. An error records NO_FILL or FAILURE and reports the error
 * code and message. onAdLoaded only logs, because readiness is read from the SDK and not stored.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

public class FacebookInterstitial implements InterstitialNetworkInterface,
		InterstitialAdListener {

	private static final boolean DEBUG = true;

	final private String networkId;

	private Listener listener;

	private com.facebook.ads.InterstitialAd interstitial;

	private Status status;

	private static void log(String msg) {
		AdDispenser.log(msg);
	}

	public FacebookInterstitial(String networkId) {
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
			log("AdMobInterstitial.loadNext " + adUnitId + ", status=" + status);
		// Only LOADING blocks a new request. In any other state the previous ad object is replaced
		// by a new one.
		if (status != Status.LOADING) {
			new AdRequest.Builder().build();
			InterstitialAd interstitial = new InterstitialAd(activity, adUnitId);
			this.interstitial = interstitial;
			interstitial.loadAd(interstitial.buildLoadAdConfig().withAdListener(this).build());
			status = Status.LOADING;
		}
	}

	@Override
	public Status getStatus() {
		// READY is read live from the SDK, so the stored status can still say LOADING after a
		// successful load.
		if (interstitial != null && interstitial.isAdLoaded()) {
			return Status.READY;
		}
		return status;
	}

	@Override
	public void show(Activity activity) {
		// Uses the ad from the last loadNext. After a dismissal or an error that ad is null, so
		// show needs a new load that reports READY.
		interstitial.show(interstitial.buildShowAdConfig().build());
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		log("FacebookInterstitial.onInterstitialDisplayed");
		listener.interstitialShown();
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		interstitial = null;
		status = Status.IDLE;
		log("FacebookInterstitial.onInterstitialDismissed");
		listener.interstitialClosed();
	}

	@Override
	public void onError(Ad ad, com.facebook.ads.AdError error) {
		log("FacebookInterstitial.onError: " + error);
		// Error code 1001 becomes NO_FILL and every other code becomes FAILURE. The reason passed
		// on is the code, a colon and the message: code 5 with message "Timeout" gives
		// "5:Timeout".
		if (error.getErrorCode() == 1001) {
			status = Status.NO_FILL;
		} else {
			status = Status.FAILURE;
		}
		// With the ad cleared, getStatus falls back to the stored NO_FILL or FAILURE. That value
		// stays until the next loadNext, which is allowed because the status is not LOADING.
		interstitial = null;
		listener.interstitialFailed(this, String.valueOf(error.getErrorCode())
				+ ':' + error.getErrorMessage());
	}

	@Override
	public void onAdLoaded(Ad ad) {
		log("FacebookInterstitial.onAdLoaded: "
				+ (interstitial != null ? interstitial.getPlacementId() : "-"));
	}

	@Override
	public void onAdClicked(Ad ad) {
		log("FacebookInterstitial.onAdClicked");
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		log("FacebookInterstitial.onLoggingImpression: " + ad.getPlacementId() + "=" + ad);
	}

}
