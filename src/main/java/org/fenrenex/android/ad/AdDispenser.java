/*
 * Chooses banner ad networks by a weighted random draw over control properties kept in
 * SharedPreferences, and moves on to another network when one reports no ad. It also queues and
 * loads interstitial networks under global and per-network caps and intervals. Per-network event
 * counts and durations are saved in the same preferences and sent as query parameters when new
 * control properties are downloaded on a background thread, which then replace the stored
 * properties. Networks must be registered before showAd or loadInterstitial can use them,
 * loadInterstitial must run before showInterstitial, and setExecutor must be called before an
 * interstitial is shown.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.execute.ThrottledExecutor;

/**
 * Central class for ads. Configuration values are defined in the control file.
 * It has properties with optional prefixes separated by dots. Downloaded control values
 * are stored in the preferences. It also reports the ad statistics to the server.
 */
public class AdDispenser implements Runnable, AdNetworkInterface.Listener, InterstitialNetworkInterface.Listener
{
	/**
	 * Log a message to the ad log 
	 */
	public static void log(String text)
	{
		// Log the ad communication
		if (DEBUG)
			Log.i(TAG, text);
	}

	/**
	 * Debug mode enables logging.
	 */
	static final boolean DEBUG = true;

	/**
	 * Indexes into the count and totalDuration arrays of EventStats; EVENT_COUNT is both the array
	 * length and the number of comma-separated fields in a saved stats string.
	 */
	private static final int EVENT_IMPRESSION = 0;

	private static final int EVENT_FAIL = 1;

	private static final int EVENT_CLICK = 2;

	private static final int EVENT_COUNT = 3;

	private static final String FLURRY_AD_CLICK = "ad-click";

	private static final String FLURRY_AD_FAIL = "ad-fail";

	private static final String FLURRY_AD_IMPRESSION = "ad-impression";

	private static final boolean FORCE = false;

	/**
	 * Force a particular banner network
	 */
	private static final String FORCE_BANNER_NETWORK = null;

	private static final boolean FORCE_BANNERS = false;

	private static final boolean FORCE_INTERSTITIALS = false;

	/**
	 * When non-null, loadInterstitial queues only this network id and skips the per-network
	 * filters.
	 */
	private static final String FORCE_INTERSTITIAL_NETWORK = null;
	
	/**
	 * Paused by interstitialShown and resumed by interstitialClosed, which call it without a
	 * check, so it must be set before any interstitial appears.
	 */
	private ThrottledExecutor executor;

	/**
	 * Preference keys for values that outlive a control download, because run() clears the
	 * preferences and writes these three back from memory.
	 */
	private static final String KEY_ID = "id";

	private static final String KEY_INTERSTITIALS_SHOWN = "interstitialsShown";

	private static final String KEY_LAST_INTERSTITIAL = "lastInterstitial";

	private static final String TAG = "G4A/AD";

	/**
	 * Publisher id value that makes getPublisherId fall back to the default network's id, and that
	 * is returned to networks as an empty string.
	 */
	private static final String HARDCODED_PUBLISHER_ID = "hardcoded";

	/**
	 * Shared by all instances; each constructor replaces it with a new generator.
	 */
	private static Random rand = new Random();
	
	/**
	 * Holds the downloaded control properties, each network's "<id>.stats" string and the
	 * interstitial counters and installation id.
	 */
	private final SharedPreferences controlPrefs;

	private final AdFormat bannerFormat;

	private final AdNetworkInterface defaultNetwork;

	private final String controlUrl;

	private final String defaultPublisherId;

	private final String game;

	private final String platform;

	private Activity activity;

	/**
	 * Per-network counters and summed durations for impressions, failures and clicks, persisted as
	 * one string under "<id>.stats" in the form "3x1200,1x500,0x0", meaning count x total
	 * milliseconds for each event in index order.
	 */
	static class EventStats
	{
		
		public EventStats(String id)
		{
			this.id = id;
			this.count = new int[EVENT_COUNT];
			this.totalDuration = new long[EVENT_COUNT];
		}
		
		public String getId()
		{
			return id;
		}
		
		/**
		 * Restores the counters from "<id>.stats" when that key exists; a malformed string leaves
		 * the counters as they were, or partly parsed if a number fails midway.
		 */
		public void load(SharedPreferences prefs)
		{
			for (int i=0; i<EVENT_COUNT; i++) {
				String stats = prefs.getString(id + ".stats", null);
				if (stats != null) {
					parseStats(stats);
				}
			}
		}
		
		/**
		 * Removes the key through the caller's editor, which the caller must commit, and zeroes
		 * the in-memory counters.
		 */
		public void clearStats(SharedPreferences.Editor editor)
		{
			editor.remove(id + ".stats");
			for (int i=0; i<EVENT_COUNT; i++) {
				count[i] = 0;
				totalDuration[i] = 0;
			}
		}
	
		/**
		 * Uses commit, so the write finishes synchronously on the calling thread.
		 */
		private void save(SharedPreferences prefs)
		{
			Editor editor = prefs.edit();
			editor.putString(id + ".stats", toString());
			editor.commit();
		}
		
		/**
		 * Splits "3x1200,1x500,0x0" into three fields and reads count 3 and duration 1200 from the
		 * first, and so on. It returns false without changes unless there are exactly three
		 * fields; a field with no 'x' after its first character is skipped and keeps its old
		 * values.
		 */
		public boolean parseStats(String s)
		{
			String[] v = s.split(",");
			if (v.length != EVENT_COUNT)
				return false;
			try {
				for (int i=0; i<v.length; i++) {
					String p = v[i];
					int ix = p.indexOf('x');
					if (ix > 0) {
						String count = p.substring(0,  ix);
						String duration = p.substring(ix+1);
						this.count[i] = Integer.parseInt(count);
						totalDuration[i] = Long.parseLong(duration);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		/**
		 * Produces the same "countxduration" format that parseStats reads, so a saved string can
		 * be restored.
		 */
		@Override
		public String toString()
		{
			StringBuilder b = new StringBuilder();
			for (int i=0; i<EVENT_COUNT; i++) {
				if (i != 0)
					b.append(',');
				b.append(count[i]);
				b.append('x');
				b.append(totalDuration[i]);				
			}
			return b.toString();
		}
		
		/**
		 * Synchronized because failures are recorded from a posted runnable while other events may
		 * arrive from network callbacks; every event causes a preference write.
		 */
		public synchronized void update(SharedPreferences prefs, int ev, long duration)
		{
			count[ev]++;
			totalDuration[ev] += duration;
			save(prefs);
		}
		
		public int getCount(int ev)
		{
			return count[ev];
		}
		
		public long getTotalDuration(int ev)
		{
			return totalDuration[ev];
		}
		
		private final String id;

		private final int[] count;

		private final long[] totalDuration;

	}

	/**
	 * Interfaces of registered ad networks
	 */
	private final Map<String, AdNetworkInterface> networks;

	/**
	 * Ad network statistics.
	 */
	private final Map<String, EventStats> eventStats;
	
	/**
	 * Impressions per network id in this process only, used by both banner and interstitial
	 * networks, so a banner and an interstitial network with the same id share a count.
	 */
	private final Map<String, Integer> impressionCounts;

	/**
	 * Time of the last loadNext attempt per interstitial network, checked against
	 * "<id>.min-interstitial-interval".
	 */
	private final Map<String, Long> lastAttempts;
	
	private final Map<String, InterstitialNetworkInterface> interstitials;

	/**
	 * Compared with "<id>.min-interstitial-uptime" to hold back interstitial networks early in a
	 * session.
	 */
	private long sessionStart;

	/**
	 * Installation id, set to the first-run timestamp and sent as "i" with each network's stats.
	 */
	private long id;

	private long lastInterstitial;

	/**
	 * Reset after six hours without an interstitial; along with lastInterstitial it reaches the
	 * preferences only when a control download succeeds.
	 */
	private int interstitialsShown;
	
	/**
	 * Interstitial network ids still to try; the head is the one currently loading and is removed
	 * when it fails.
	 */
	private final List<String> interstitialNetworkQueue;

	/**
	 * The interstitial network that is loading or ready, or null when none is active.
	 */
	private InterstitialNetworkInterface loadingInterstitial;
	
	/**
	 * Bound to the looper of the thread that constructs the dispenser, so posted retries and
	 * eledata handling run on that thread.
	 */
	private final Handler handler;

	/**
	 * Create an ad dispenser
	 * 
	 * @param controlUrl
	 *            URL to download ad control data from
	 * @param controlPrefs
	 *            Shared preferences to store downloaded properties
	 * @param game
	 *            name of game
	 * @param platform
	 *            name of platform
	 * @param bannerFormat
	 *            Banner format used in this game (if any)
	 * @param defaultNetwork
	 *            Ad network used when no publisher id is configured
	 * @param defaultPublisherId
	 *            Publisher id of the default network
	 */
	public AdDispenser(String controlUrl, SharedPreferences controlPrefs, String game, String platform,
			AdFormat bannerFormat, AdNetworkInterface defaultNetwork, String defaultPublisherId)
	{
		this.controlUrl = controlUrl;
		this.controlPrefs = controlPrefs;
		this.game = game;
		this.platform = platform;
		this.defaultNetwork = defaultNetwork;
		this.defaultPublisherId = defaultPublisherId;
		this.bannerFormat = bannerFormat;

		sessionStart = System.currentTimeMillis();
		networks = new HashMap<String, AdNetworkInterface>();
		eventStats = new HashMap<String, EventStats>();
		impressionCounts = new HashMap<String, Integer>();
		lastAttempts = new HashMap<String, Long>();
		interstitials = new HashMap<String, InterstitialNetworkInterface>();
		interstitialNetworkQueue = new ArrayList<String>();
		
		// The counters are restored first so the six-hour reset is judged against the saved time
		// of the last interstitial.
		lastInterstitial = controlPrefs.getLong(KEY_LAST_INTERSTITIAL, 0);
		interstitialsShown = controlPrefs.getInt(KEY_INTERSTITIALS_SHOWN, 0);
		updateInterstitialsShown();
		
		// -1 means no id was ever saved; the first run uses the current time and stores it so
		// later sessions reuse it.
		id = controlPrefs.getLong(KEY_ID, -1);
		if (id == -1) {
			id = System.currentTimeMillis();
		}
		Editor editor = controlPrefs.edit();
		editor.putLong(KEY_ID, id);
		editor.apply();

		rand = new Random();
		
		handler = new Handler();

		log("DEFAULT AD NETWORK: " + defaultNetwork.getId() + " WITH PUBLISHER ID " + defaultPublisherId);
		// Registering the default network here gives it stats and an interface, so the seeded
		// "networks" value written by run() can be shown.
		registerAdNetwork(defaultNetwork);
	}

	/**
	 * Set the executor that is paused while an interstitial is shown.
	 */
	public void setExecutor(ThrottledExecutor executor)
	{
		this.executor = executor;
	}

	/**
	 * 6*3600*1000 is 21,600,000 ms, so the shown count is cleared when the last interstitial is
	 * more than six hours old, including when none was ever saved and lastInterstitial is 0.
	 */
	private void updateInterstitialsShown()
	{
		if (System.currentTimeMillis()-lastInterstitial > 6*3600*1000) {
			interstitialsShown = 0;
			Editor editor = controlPrefs.edit();
			editor.remove(KEY_INTERSTITIALS_SHOWN);
			editor.commit();
		}
	}

	/**
	 * Get the banner format used in this game (if any).
	 */
	public AdFormat getBannerFormat()
	{
		return bannerFormat;
	}

	/**
	 * Get the banner ad height in device pixels.
	 */
	public int getBannerHeightPixels(Resources res)
	{
		// A 50 dp banner on a screen with density 2.0 gives 100 pixels.
		float scale = res.getDisplayMetrics().density;
		return (int) (bannerFormat.getHeight() * scale);
	}

	/**
	 * Registers an ad network interface. The interface implements the logic for displaying ads
	 * from this network.
	 * 
	 * @param ani
	 *            Ad network interface.
	 */
	public void registerAdNetwork(AdNetworkInterface ani)
	{
		// Registering the same id again replaces its interface and reloads its stats from the
		// preferences.
		String id = ani.getId();
		networks.put(id, ani);
		EventStats es = new EventStats(id);
		es.load(controlPrefs);
		eventStats.put(id, es);
		ani.setListener(this);
	}
	
	/**
	 * Registers an interstitial ad network interface. The interface implements the logic for displaying ads
	 * from this network.
	 * 
	 * @param ini
	 *            Interstitial network interface.
	 */
	public void registerInterstitialAdNetwork(InterstitialNetworkInterface ini)
	{
		String id = ini.getId();
		interstitials.put(id, ini);
		ini.setListener(this);
	}

	/**
	 * Downloads ad control data asynchronously from the server.
	 */
	public void startDownloadControls()
	{
		// Each call starts a new thread running run(), so repeated calls download in parallel.
		new Thread(this).start();
	}

	/**
	 * Gets an ad and shows it in the container view.
	 */
	public AdViewContext showAd(Activity activity, ViewGroup container, String location)
	{
		// Read the available networks.
		String s = getString("networks", "");
		// In scenario mode only the "dummy" network is offered, whatever the control data says.
		if (FenreNexConfig.inScenario)
			s = "dummy";
		if (FORCE_BANNER_NETWORK != null) {
			s = FORCE_BANNER_NETWORK;
		}
		
		log("showAd, networks: " + s);
		
		List<AdNetworkInterface> networks = new ArrayList<AdNetworkInterface>();
		List<Integer> weights = new ArrayList<Integer>();
		int totalWeight = 0;
		// Each listed id is dropped if its impression maximum is reached, no interface is
		// registered or no publisher id is found; a weight that is not a number throws
		// NumberFormatException.
		for (String id : s.split(",")) {
			int weight = Integer.parseInt(getString(id + ".weight", "0"));
			int c = getImpressionCount(id);
			
			if (weight > 0) {
				// Positive weights are rounded down to a power of two: a weight of 100 with no
				// impressions yet gives max(0, 64) = 64. Weight 0 keeps the network listed but it
				// is never drawn.
				weight = Math.max(c>>c, Integer.highestOneBit(weight));
			}
			
			int max = Integer.parseInt(getString(id + ".max", "0"));
			// With "<id>.max" of 5 and 5 impressions this session the network is skipped; a max of
			// 0 means no limit.
			if (max > 0 && c >= max) {
				log("dropping network because max impression reached: " + id);
				continue;
			}
			if (id.equals(FORCE_BANNER_NETWORK)) {
				weight = 1000;
			}
			AdNetworkInterface ani = this.networks.get(id);
			if (ani == null) {
				log("dropping network because no interface registered: " + id);
				continue;
			}
			String publisherId = getPublisherId(ani);
			if (publisherId == null) {
				log("dropping network because no publisher id found: " + id);
				continue;
			}
			log("Eligible network: " + id + ", weight: " + weight + ", id: " + publisherId);
			networks.add(ani);
			weights.add(weight);
			totalWeight += weight;
		}
		
		// The context owns the eligible lists and total weight, which tryNextAd shrinks as
		// networks are tried.
		AdViewContext ctx = new AdViewContext(activity, container, bannerFormat, controlPrefs, location, networks, weights,
				totalWeight);
		tryNextAd(ctx, controlPrefs);
		return ctx;
	}

	public void unshowAd(AdViewContext ctx)
	{
		AdNetworkInterface ani = ctx.getCurrentNetwork();
		if (ani != null)
			ani.unshowAd(ctx);
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Show ad network's ad
	//
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Picks a random remaining network by weight and tries to show its ad.
	 * 
	 * @param ctx
	 *            ad view context
	 */
	private void tryNextAd(AdViewContext ctx, SharedPreferences controlPrefs)
	{
		// Cleared so that a noAd callback from the network chosen now is handled again.
		ctx.setPhasingOut(false);
		
		int totalWeight = ctx.getTotalWeight();
		// With no weight left, no network is tried and the container keeps whatever it shows.
		if (totalWeight == 0) {
			System.err.println("warning: no ads to show");
			return;
		}
		// With weights [64, 32] and r = 70, subtracting 64 leaves 6 and subtracting 32 gives -26,
		// so the second network is picked.
		int r = rand.nextInt(totalWeight);
		List<AdNetworkInterface> networksLeft = ctx.getNetworksLeft();
		List<Integer> weights = ctx.getNetworkWeights();
		for (int i = 0; i < networksLeft.size(); i++) {
			int weight = weights.get(i);
			r -= weight;
			if (r < 0) {
				// The network and its weight are removed before it is tried, so a failing network
				// is never picked twice for the same context.
				AdNetworkInterface network = networksLeft.remove(i);
				weights.remove(i);
				ctx.setTotalWeight(ctx.getTotalWeight()-weight);
				String publisherId = getPublisherId(network);
				if (publisherId != null) {
					try {
						// Clears the previous network's view before the new network adds its own.
						ctx.getContainer().removeAllViews();
						View adView = network.showAd(ctx, publisherId);
						if (adView != null) {
							ctx.setCurrentAdView(adView);
							ctx.setCurrentNetwork(network);
							log("trying next ad network: " + network.getId() + " with publisherId " + publisherId);
							// Start time for the impression and failure durations recorded by
							// adImpression and noAd.
							ctx.setDownloadStart(System.currentTimeMillis());
							return;
						}
						log("could create adView for ad network: " + network.getId());
					} catch (Throwable e) {
						e.printStackTrace();
						log("exception creating adView for ad network: " + network.getId() + ", message: " + e.getMessage());
					}
				}
				// After a failed attempt, i-- plus the loop's i++ revisits the same index, and
				// since r stays negative the next remaining network in list order is tried instead
				// of drawing again.
				i--;
			}
		}
	}

	private String getPublisherId(AdNetworkInterface ani)
	{
		// If "<id>.id" is missing, empty or "hardcoded" and the network is the default one, its
		// constructor publisher id is used; any other network with no id gets null, which callers
		// treat as unusable, and "hardcoded" becomes "".
		String id = getString(ani.getId() + ".id", null);
		if (id == null || id.equals("") || id.equals(HARDCODED_PUBLISHER_ID)) {
			if (ani.getId().equals(defaultNetwork.getId())) {
				id = defaultPublisherId;
			}
		}
		log("publisher id of " + ani.getId() + " = " + id);
		if (HARDCODED_PUBLISHER_ID.equals(id))
			return "";
		else
			return id;
	}

	/**
	 * Returns a property from the shared preferences. Returns the first variant that is found in
	 * the preferences.
	 */
	private String getString(String key, String defaultValue)
	{
		return getString(controlPrefs, game, platform, key, defaultValue);
	}

	public static String getString(SharedPreferences prefs, String game, String platform, String key, String defaultValue)
	{
		// For key "networks", game "g" and platform "p" the lookup order is "networks.g.p",
		// "networks.g", "networks.p", then "networks".
		String value = prefs.getString(key + "." + game + "." + platform, null);
		if (value != null)
			return value;
		value = prefs.getString(key + "." + game, null);
		if (value != null)
			return value;
		value = prefs.getString(key + "." + platform, null);
		if (value != null)
			return value;
		value = prefs.getString(key, null);
		if (value != null)
			return value;
		return defaultValue;
	}

	// /////////////////////////////////////////////////////////////////////////
	//
	// Download of ad control properties
	//
	// /////////////////////////////////////////////////////////////////////////

	@Override
	public void run()
	{
		// Building the URL clears the reported stats right away, whether or not the download later
		// succeeds.
		String url = getUrl();
		log("downloading new ad control from " + url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// First time: clear the preferences and use the default network
			String s = controlPrefs.getString("networks", null);
			// On the first run the preferences are seeded with the default network at weight 100,
			// so banners can be chosen even if this download fails.
			if (s == null) {
				Editor ed = controlPrefs.edit();
				ed.clear();
				String id = defaultNetwork.getId();
				ed.putString("networks", id);
				ed.putString(id + ".weight", "100");
				ed.commit();
			}
			try {
				Properties pp = new Properties();
				pp.load(new BufferedInputStream(connection.getInputStream()));
				log("ad control download succeeded:");
				Editor editor = controlPrefs.edit();
				// The whole preference file is cleared, including any stats not yet reported,
				// before the downloaded properties are stored.
				editor.clear();
				for (Map.Entry<Object, Object> e : pp.entrySet()) {
					String k = String.valueOf(e.getKey());
					String v = String.valueOf(e.getValue());
					log("    " + k + " = " + v);
					editor.putString(k, v);
					// The "eledata" key triggers startElephantData on the handler's thread rather
					// than this download thread.
					if (k.equals("eledata")) {
						handler.post(new Runnable() {

								@Override
								public void run()
								{
									startElephantData();
								}
						});
					}
				}
				// Written back because editor.clear above removed them; these are the in-memory
				// values.
				editor.putLong(KEY_LAST_INTERSTITIAL, lastInterstitial);
				editor.putInt(KEY_INTERSTITIALS_SHOWN, interstitialsShown);
				editor.putLong(KEY_ID, id);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			// A malformed control URL ends the download thread with an unchecked exception.
			throw new RuntimeException(e);
		} catch (IOException e) {
			// Connection errors are logged and the stored properties stay as they were.
			log("error: " + e.getMessage());
			e.printStackTrace();
			return;
		}
	}

	private void startElephantData()
	{
	}

	/**
	 * Build the URL for the control data, including the ad network statistics.
	 */
	private String getUrl()
	{
		// Parameters are appended with "&", so controlUrl must already contain a query; one
		// network adds "&i=1234&stats.admob=3x1200,1x500,0x0".
		StringBuilder b = new StringBuilder(controlUrl);
		Editor editor = controlPrefs.edit();
		for (EventStats s : eventStats.values()) {
			// only report networks that have impressions or failures
			if (s.getCount(EVENT_IMPRESSION) == 0 && s.getCount(EVENT_FAIL) == 0)
				continue;
			b.append("&i=");
			b.append(id);
			b.append("&stats.");
			b.append(s.getId());
			b.append('=');
			b.append(s.toString());
			// All clears share one editor, committed once after the loop.
			s.clearStats(editor);
		}
		editor.commit();
		return b.toString();
	}
	
	/**
	 * Create the Flurry parameters.
	 */
	private Map<String, String> getFlurryParams(AdNetworkInterface ani, AdViewContext ctx)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("network", ani.getId());
		params.put("location", ctx.getLocation());
		return params;
	}
	
	private int getImpressionCount(String id)
	{
		Integer count = impressionCounts.get(id);
		return count == null? 0 : count;
	}
	
	@Override
	public void adImpression(AdNetworkInterface ani, AdViewContext ctx)
	{
		// Ignore impressions from networks that are no longer current.
		if (ani != ctx.getCurrentNetwork()) {
			// Ignore impressions from networks that are no longer current.
			return;
		}
		log("ad impression received from " + ani.getId());
		// Start time for the click duration recorded by adClick.
		ctx.setImpressionStart(System.currentTimeMillis());
		// Impression duration is the time from the start of the request to the impression.
		updateStats(ani, EVENT_IMPRESSION, System.currentTimeMillis()-ctx.getDownloadStart());
		increaseImpressionCount(ani.getId());
	}
	
	private void increaseImpressionCount(String id)
	{
		impressionCounts.put(id, getImpressionCount(id)+1);
	}
	
	@Override
	public void adClick(AdNetworkInterface ani, AdViewContext ctx)
	{
		if (ani != ctx.getCurrentNetwork())
			return;
		log("ad click received from " + ani.getId());
		updateStats(ani, EVENT_CLICK, System.currentTimeMillis()-ctx.getImpressionStart());
	}

	@Override
	public void noAd(final AdNetworkInterface network, final AdViewContext ctx, final String reason)
	{
		log("no ad from  " + network.getId() + " because " + reason + ", trying next network");
		// Ignore failures while phasing out or from networks that are no longer current
		if (ctx.isPhasingOut()) {
			return;
		}
		if (network != ctx.getCurrentNetwork())
			return;
		// This call may come from another thread, and modifies the ad view in ctx. Must do it in the UI
		// thread.
		ctx.setPhasingOut(true);
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				updateStats(network, EVENT_FAIL, System.currentTimeMillis()-ctx.getDownloadStart());

				// Flurry event parameters
				Map<String, String> params = new HashMap<String, String>();
				params.put("reason", reason);
				// The context records each failed network id.
				ctx.getFailedNetworks().add(network.getId());

				tryNextAd(ctx, controlPrefs);
			}
		});
	}

	private void updateStats(AdNetworkInterface ani, int ev, long duration)
	{
		// The network must have been registered with registerAdNetwork, since its stats are looked
		// up by id.
		EventStats es = eventStats.get(ani.getId());
		log("updating ad stats: " + ani + ", event=" + ev + ",duration=" + duration);
		es.update(controlPrefs, ev, duration);
	}
	
	// //////////////////////////////////////////////////////////////////
	//
	// Interstitial ads
	//
	// /////////////////////////////////////////////////////////////////////
	
	public void loadInterstitial(Activity activity)
	{
		// Stored for loadNext and showInterstitial, which use the most recent activity given here.
		this.activity = activity;
		// If interstitials are disabled, forget it
		long now = System.currentTimeMillis();
		if (!FenreNexConfig.showInterstitials(activity))
			return;
		if (!FORCE_INTERSTITIALS) {
			updateInterstitialsShown();
			// These keys are read directly, without the game and platform variants of getString;
			// with no "max-interstitials" the limit is 0 and nothing loads.
			int maxInterstitials = Integer.parseInt(controlPrefs.getString("max-interstitials", "0"));
			log("loading interstitial, max=" + maxInterstitials + ", shown=" + interstitialsShown);
			if (interstitialsShown >= maxInterstitials)
				return;
			// The default minimum gap between interstitials is 180,000 ms, three minutes.
			int minInterval = Integer.parseInt(controlPrefs.getString("min-interstitial-interval", String.valueOf(3*60*1000)));
			long d = now - lastInterstitial;
			log("min interval=" + minInterval + ", elapsed=" + d);
			if (d < minInterval)
				return;
			
			// A load is not restarted while the current network is still loading or already holds
			// a ready ad.
			if (loadingInterstitial != null) {
				InterstitialNetworkInterface.Status status = loadingInterstitial.getStatus();
				log("loading interstitial " + loadingInterstitial.getId() + ", status=" + status);
				if (status == InterstitialNetworkInterface.Status.LOADING || status == InterstitialNetworkInterface.Status.READY) {
					return;
				}
			}
			interstitialNetworkQueue.clear();
			if (FORCE_INTERSTITIAL_NETWORK != null) {
				interstitialNetworkQueue.add(FORCE_INTERSTITIAL_NETWORK);
			} else {
				for (String id : controlPrefs.getString("interstitial-networks", "").split(",")) {
					// Per-network limits default to -1, which disables each check.
					int maxInterstitialsPerNetwork = Integer.parseInt(controlPrefs.getString(id + ".max-interstitials", "-1"));
					int impressionCount = getImpressionCount(id);
					if (maxInterstitialsPerNetwork > 0 && impressionCount >= maxInterstitialsPerNetwork) {
						log("skipping network " + id + " because impression count " + impressionCount + " > networkMax " + maxInterstitialsPerNetwork);
						continue;
					}
					int networkMinUptime = Integer.parseInt(controlPrefs.getString(id + ".min-interstitial-uptime", "-1"));
					// in milliseconds
					long uptime = now - sessionStart;
					// With "<id>.min-interstitial-uptime" of 60000 and a session 30 seconds old,
					// the network is skipped.
					if (networkMinUptime > 0 && networkMinUptime > uptime) {
						log("skipping network " + id + " because uptime " + uptime + " > networkMinUptime " + networkMinUptime);
						continue;
					}
					int networkMinInterval = Integer.parseInt(controlPrefs.getString(id + ".min-interstitial-interval", "-1"));
					Long lastAttempt = lastAttempts.get(id);
					if (networkMinInterval > 0 && lastAttempt != null) {
						long dd = now - lastAttempt;
						if (dd < networkMinInterval) {
							log("skipping network " + id + " because last attempt was too recent: " + dd + " < " + networkMinInterval);
							continue;
						}
					}
					interstitialNetworkQueue.add(id);
				}
				log("starting with interstitial networks: " + interstitialNetworkQueue);
			}
			loadNextInterstitial();
		}
	}
	
	private void loadNextInterstitial()
	{
		// Loops until a network's loadNext returns normally or the queue runs out. A network whose
		// loadNext succeeds stays at the head of the queue, and a later interstitialFailed removes
		// it and calls this method again.
		while (true) {
			if (interstitialNetworkQueue.isEmpty()) {
				log("no more interstitial networks left, giving up.");
				return;
			}
			String id = interstitialNetworkQueue.get(0);
			loadingInterstitial = interstitials.get(id);
			String publisherId = null;
			if (loadingInterstitial == null) {
				log("interstititial network not supported: " + id);
				interstitialNetworkQueue.remove(id);
			} else {
				publisherId = controlPrefs.getString(id + ".id", null);
				if (publisherId == null) {
					log("no publisher id for interstititial network: " + id);
					loadingInterstitial = null;
					interstitialNetworkQueue.remove(id);
				}
			}
			if (loadingInterstitial != null) {
				try {
					// The attempt time is recorded before loadNext, so a throwing network still
					// counts toward its minimum interval.
					lastAttempts.put(id, System.currentTimeMillis());
					log("load next interstitial from " + loadingInterstitial.getId() + ", publisherId=" + publisherId);
					loadingInterstitial.loadNext(activity, publisherId);
					break;
				} catch (Throwable e) {
					e.printStackTrace();
					log("exception in " + id + ".loadNext, skipping network.");
					loadingInterstitial = null;
					interstitialNetworkQueue.remove(id);
				}
			}
		}
	}

	public void showInterstitial()
	{
		// If interstitials are disabled, forget it
		if (!FenreNexConfig.showInterstitials(activity))
			return;
		if (loadingInterstitial == null)
			return;
		log("showing interstitial from " + loadingInterstitial.getId());
		log("status=" + loadingInterstitial.getStatus());
		// Nothing is shown unless the ad is READY; a still-loading network stays current for a
		// later call.
		if (loadingInterstitial.getStatus() == InterstitialNetworkInterface.Status.READY) {
			loadingInterstitial.show(activity);
			interstitialsShown++;
			lastInterstitial = System.currentTimeMillis();
			increaseImpressionCount(loadingInterstitial.getId());
		}
	}
	
	@Override
	public void interstitialFailed(InterstitialNetworkInterface ini, String reason)
	{
		log("interstitial failed: " + reason);
		// Only the current network's failure advances the queue; failures from older networks are
		// ignored.
		if (loadingInterstitial == ini) {
			interstitialNetworkQueue.remove(ini.getId());
			loadingInterstitial = null;
			loadNextInterstitial();
		}
	}
	
	@Override
	public void interstitialShown()
	{
		executor.pause();
	}

	@Override
	public void interstitialClosed()
	{
		executor.resume();
	}

	/**
	 * Always reports that no app wall is offered; showMoreApps has no effect.
	 */
	public boolean isAppWallEnabled()
	{
		return false;
	}

	public void showMoreApps(Activity activity)
	{
	}
}
