/*
 * Holds the state of one banner ad request while the dispenser works through candidate networks
 * for one container. It keeps the remaining networks, their weights and the weight total, the
 * names of networks that already failed, and the request, download and impression timestamps. It
 * also records which network and view are currently shown. The activity is held weakly, so a
 * pending request does not keep a finished activity alive. The lists are stored and returned by
 * reference, so a change made through a getter is seen by every holder of this context.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdViewContext {

	private final WeakReference<Activity> activity;
	
	private final ViewGroup container;
	
	private final AdFormat adFormat;

	private final SharedPreferences controlPrefs;
	
	private final String location;

	private final List<AdNetworkInterface> networksLeft;
	
	private final List<Integer> networkWeights;
	
	/**
	 * Not final: the setter lets the caller change the total after construction. The constructor
	 * takes the total as passed and does not sum networkWeights, so keeping the two consistent is
	 * the caller's job.
	 */
	private int totalWeight;
	
	/**
	 * Always created empty, so each request starts with no failed networks. Callers can append to
	 * it through getFailedNetworks.
	 */
	private final List<String> failedNetworks;
	
	/**
	 * Wall-clock milliseconds taken at construction, fixed for the life of the request.
	 */
	private final long requestStart;
	
	/**
	 * This field and downloadStart stay 0 until their setters are called.
	 */
	private long impressionStart;
	
	private long downloadStart;
	
	private AdNetworkInterface currentNetwork;
	
	private View currentAdView;
	
	/**
	 * A plain flag with no effect inside this class. Callers set it and read it.
	 */
	private boolean phasingOut;
	
	public AdViewContext(Activity activity, ViewGroup container,
			final AdFormat adFormat, SharedPreferences controlPrefs,
			String location, List<AdNetworkInterface> networksLeft,
			List<Integer> networkWeights, int totalWeight) {
		super();
		this.activity = new WeakReference<Activity>(activity);
		this.container = container;
		this.adFormat = adFormat;
		this.controlPrefs = controlPrefs;
		this.location = location;
		this.networksLeft = networksLeft;
		this.networkWeights = networkWeights;
		this.totalWeight = totalWeight;
		this.failedNetworks = new ArrayList<String>();
		this.requestStart = System.currentTimeMillis();
	}

	/**
	 * Returns null once the activity has been garbage-collected, so callers should check the
	 * result before building views with it.
	 */
	public Activity getActivity() {
		return activity.get();
	}

	public ViewGroup getContainer() {
		return container;
	}

	public AdFormat getAdFormat() {
		return adFormat;
	}

	public SharedPreferences getControlPrefs() {
		return controlPrefs;
	}

	public String getLocation() {
		return location;
	}

	public List<AdNetworkInterface> getNetworksLeft() {
		return networksLeft;
	}

	public List<Integer> getNetworkWeights() {
		return networkWeights;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public List<String> getFailedNetworks() {
		return failedNetworks;
	}

	public long getRequestStart() {
		return requestStart;
	}

	public void setImpressionStart(long impressionStart) {
		this.impressionStart = impressionStart;
	}

	public long getImpressionStart() {
		return impressionStart;
	}

	public void setDownloadStart(long downloadStart) {
		this.downloadStart = downloadStart;
	}
	
	public long getDownloadStart() {
		return downloadStart;
	}

	public AdNetworkInterface getCurrentNetwork() {
		return currentNetwork;
	}

	public void setCurrentNetwork(AdNetworkInterface currentNetwork) {
		this.currentNetwork = currentNetwork;
	}

	public View getCurrentAdView() {
		return currentAdView;
	}

	public void setCurrentAdView(View currentAdView) {
		this.currentAdView = currentAdView;
	}

	public boolean isPhasingOut() {
		return phasingOut;
	}

	public void setPhasingOut(boolean phasingOut) {
		this.phasingOut = phasingOut;
	}
	
}
