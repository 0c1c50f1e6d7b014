// Stand-in for Meta Audience Network's InterstitialAd: no ad fills, so loadAd reports onError
// (code 1001, no fill) on the main looper, isAdLoaded stays false and show does nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final String placementId;

	public InterstitialAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	@Override
	public String getPlacementId() {
		return placementId;
	}

	public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
		return new InterstitialAdLoadConfigBuilder();
	}

	public void loadAd(InterstitialLoadAdConfig config) {
		if (config.listener != null) {
			// Only onError is ever called here; onAdLoaded, onAdClicked, onLoggingImpression,
			// onInterstitialDisplayed and onInterstitialDismissed never are, unlike Audience
			// Network when an ad fills.
			new Handler(Looper.getMainLooper()).post(() -> config.listener.onError(this, new AdError(1001, "No fill")));
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public InterstitialAdShowConfigBuilder buildShowAdConfig() {
		return new InterstitialAdShowConfigBuilder();
	}

	public boolean show(InterstitialShowAdConfig config) {
		return false;
	}

	public static class InterstitialAdLoadConfigBuilder {
		private InterstitialAdListener listener;

		public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
			this.listener = listener;
			return this;
		}

		public InterstitialLoadAdConfig build() {
			return new InterstitialLoadAdConfig(listener);
		}
	}

	public static class InterstitialLoadAdConfig {
		final InterstitialAdListener listener;

		InterstitialLoadAdConfig(InterstitialAdListener listener) {
			this.listener = listener;
		}
	}

	public static class InterstitialAdShowConfigBuilder {
		public InterstitialShowAdConfig build() {
			return new InterstitialShowAdConfig();
		}
	}

	public static class InterstitialShowAdConfig {
	}
}
