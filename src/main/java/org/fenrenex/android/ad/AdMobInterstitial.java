/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK behind
 * InterstitialNetworkInterface. loadNext initializes the SDK once per process, sets status to
 * LOADING and starts an asynchronous load. The load callback either stores the ad, attaches its
 * full-screen callback and sets READY, or clears it and returns to IDLE. Show and dismiss events
 * go to adOpened and adClosed, which notify the listener. Closing resets to IDLE so the next
 * loadNext fetches a new ad. show relies on a completed load, because it uses the ad stored by the
 * load callback.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitial implements InterstitialNetworkInterface {

	/**
	 * Shared by all instances, so MobileAds.initialize runs only once per process even when
	 * several AdMobInterstitial objects exist.
	 */
	private static boolean initialized;

	static void initialize(Context context) {
		if (!initialized) {
			MobileAds.initialize(context);
			initialized = true;
		}
	}

	private static final boolean DEBUG = true;

	final private String networkId;

	/**
	 * Set only by onAdLoaded. It is null before the first load completes and after a load failure
	 * or a close.
	 */
	private InterstitialAd interstitial;

	private Listener listener;

	/**
	 * IDLE after construction, LOADING while a request is in flight and READY once loaded. It goes
	 * back to IDLE on load failure or when the ad closes.
	 */
	private Status status;

	private static void log(String msg) {
		AdDispenser.log(msg);
	}

	public AdMobInterstitial(String networkId) {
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
		initialize(activity);
		// Only LOADING blocks a new request. From IDLE or READY a new load starts, and its result
		// replaces the stored ad or clears it.
		if (status != Status.LOADING) {
			// The extras bundle is empty, so the request carries no adapter-specific parameters.
			Bundle extras = new Bundle();
			AdRequest adRequest = new AdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			// Set before the asynchronous load starts, so a loadNext call made while the request
			// is pending sees LOADING and is skipped.
			status = Status.LOADING;

			InterstitialAd.load(activity, adUnitId, adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitial = ad;
							// The full-screen callback is attached before status becomes READY, so
							// every show of this ad reaches adOpened and adClosed.
							interstitial
									.setFullScreenContentCallback(new FullScreenContentCallback() {
										@Override
										public void onAdDismissedFullScreenContent() {
											adClosed();
										}

										@Override
										public void onAdFailedToShowFullScreenContent(
												AdError adError) {
											log("AdMobInterstitial.onAdFailedToShowFullScreenContent: "
													+ adError);
											// A failed show is handled like a dismissal. State
											// returns to IDLE and the listener gets
											// interstitialClosed, so the caller is not left
											// waiting.
											adClosed();
										}

										@Override
										public void onAdShowedFullScreenContent() {
											adOpened();
										}
									});
							status = Status.READY;
							if (DEBUG)
								log("AdMobInterstitial.onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError loadAdError) {
							log("AdMobInterstitial.onAdFailedToLoad: "
									+ loadAdError);
							interstitial = null;
							status = Status.IDLE;
						}
					});
		}
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void show(Activity activity) {
		interstitial.show(activity);
	}

	/**
	 * The ad and status are cleared before the listener is notified. A listener that calls
	 * loadNext from interstitialClosed therefore sees IDLE and gets a new request. setListener
	 * must have been called first, because listener is used without a check.
	 */
	public void adClosed() {
		interstitial = null;
		status = Status.IDLE;
		if (DEBUG)
			log("AdMobInterstitial.onDismissScreen");
		listener.interstitialClosed();
	}

	public void adOpened() {
		if (DEBUG)
			log("AdMobInterstitial.onPresentScreen");
		listener.interstitialShown();
	}

}
