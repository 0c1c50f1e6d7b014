/*
 * Runs a locally played board game inside one full-screen activity, stacking the game view, a hint
 * overlay, an ad strip and a slide-out menu bar in a single FrameLayout. Lifecycle callbacks, menu
 * clicks and match tasks feed PlayEvents into a GamePlayFSM that is built around this activity.
 * The LocalGameRunner reports move and match events through a lifecycle listener, and each
 * finished move of seat 0 queues a save. Game state is written to app-private files with Java
 * serialization, named from the account and the options, and read back by loadCurrentGame.
 * Billing, ad consent, ad rotation, the sound track and test scenarios share the same activity and
 * its fields.
 */
package org.fenrenex.android.play;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdDispenser;
import org.fenrenex.android.ad.AdNetworkInterface;
import org.fenrenex.android.ad.AdViewContext;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.analytics.InstallReceiver;
import org.fenrenex.android.billing.ShopDialog;
import org.fenrenex.android.billing.ShopManager;
import org.fenrenex.android.login.DeleteAccountTask;
import org.fenrenex.android.login.LoginTask;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.InterfaceSettingsDialog;
import org.fenrenex.android.option.SettingsDialog;
import org.fenrenex.android.rating.EndMatchDialog;
import org.fenrenex.android.rating.RatingDialog;
import org.fenrenex.android.report.CrashExceptionHandler;
import org.fenrenex.android.test.AutoplayScenario;
import org.fenrenex.android.test.DroidScenario;
import org.fenrenex.android.test.DroidScenarioRunner;
import org.fenrenex.android.util.AndroidExecutor;
import org.fenrenex.android.util.OnLongClickTooltip;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.android.view.FenreNexAlertDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.fsm.FiniteStateMachine;
import org.fenrenex.fsm.StateTransitionTracer;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.lifecycle.LifecycleTracer;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.local.PlayerFactory;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.SingleOptionManager;
import org.fenrenex.game.rating.RatingManager;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.logging.G4ALogger;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.login.authentication.PrincipalImpl;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;

/**
 * Acts as the click listener for every menu-bar button, as the GameSettingsDialog.Listener for
 * options picked in the full settings dialog, and as the item listener for the developer options
 * menu.
 */
public class GamePlayActivity extends FenreNexActivity implements View.OnClickListener, GameSettingsDialog.Listener, MenuItem.OnMenuItemClickListener {
	private static final String LOG_TAG = "G4A";

	/**
	 * Delay between self-scheduled rotateAd calls, in milliseconds (two minutes).
	 */
	private static final long AD_ROTATION_MILLIS = 120000;

	private static final String NEW_PRODUCT = "new";

	private static final String FLURRY_OPEN_SHOP = "openShop";

	private static final String FLURRY_OPEN_SHOP_SOURCE = "source";

	private static final String FLURRY_START_BUY_PRODUCT = "product";

	private static final String FLURRY_MATCH_COMPLETED = "matchCompleted";

	private static final String FLURRY_BOUGHT = "bought";

	private static final int ITEM_ERROR = 3;

	private static final int ITEM_SCENARIO = 4;

	private static final boolean LOG_LIFECYCLE = false;

	/**
	 * These ids double as menu positions: onPrepareOptionsMenu fetches items with
	 * Menu.getItem(index), which matches only because onCreateOptionsMenu adds ids 0 to 4 in
	 * exactly that order.
	 */
	public static final int ITEM_REPORT = 0;

	public static final int ITEM_LOAD = 1;
	public static final int ITEM_RESET = 2;

	private FrameLayout view;

	private LocalGameRunner gameRunner;

	private LinearLayout adView;

	private ImageButton menuButton;

	private ImageButton ratingsButton;

	private ImageButton settingsButton;

	private ImageButton infoButton;

	private ImageButton accountButton;

	/**
	 * True between openUserMenu and closeUserMenu; rotateAd skips rotation while it is set, and
	 * toggleUserMenu chooses its direction from it.
	 */
	private boolean menuShown;

	private LinearLayout menuButtons;

	private View gameView;

	private ImageButton hintButton;

	private ImageButton shopButton;

	private ImageButton reportButton;

	/**
	 * Time in milliseconds of the last click seen by onClick or of the last menu opening;
	 * autoCloseUserMenu measures its 30-second idle timeout from this value.
	 */
	private long lastMenuAction;

	private Handler handler;

	private FrameLayout menuOverlay;

	private LinearLayout menuView;

	private ShopDialog shopDialog;

	private LinearLayout adOverlay;

	private HintView hintView;

	private ShopManager shopManager;

	private RobotRegister<?> robotRegister;

	private DroidScenario scenario;

	private MenuItem scenarioMenuItem;

	/**
	 * Options read from the game-wide ".options" file; null when that file is missing, unreadable
	 * or holds a different options class than the option manager's defaults.
	 */
	private GameOptions defaultOptions;

	/**
	 * Set through setTemporaryOptions; while non-null, loadCurrentGame refuses to restore a saved
	 * game and the offline branch of downloadNextMatch builds the new match from these options.
	 */
	private GameOptions temporaryOptions;

	/**
	 * Options just chosen in the settings dialog; the next saveCurrentGame writes them as the
	 * account's options file in place of the model's own options and then clears the field, so
	 * they are used once.
	 */
	private GameOptions switchToOptions;

	private AndroidExecutor executor;

	private ImageButton resetButton;

	private CrashExceptionHandler crashHandler;

	private MediaPlayer soundTrackPlayer;

	private GameApplication appl;

	private GamePlayFSM fsm;

	private LoadMatchTask loadMatchTask;

	private boolean inPurchase;

	/**
	 * True from onCreate or onResume until onPause; gates ad rotation and the shop error dialog.
	 */
	private boolean active;

	/**
	 * Set by doReset and passed to the next online LoadMatchTask.start, which clears it again, so
	 * only the first download after a reset carries it.
	 */
	private boolean forfeit;

	private ImageButton timeMachineButton;

	/**
	 * Incremented on every onResume; each pending rotateAd runnable compares the value it captured
	 * with this one, so chains started by earlier resumes stop.
	 */
	private int activateCount;

	/**
	 * Handle of the ad currently shown in adContainer; it is unshown before a new ad replaces it
	 * and on pause.
	 */
	private AdViewContext adContext;

	private ViewGroup adContainer;

	/**
	 * Assigned only when requestLatestConsentInfo gets past its ad_removal check, so it stays null
	 * if that method never ran or returned early.
	 */
	private ConsentInformation consentInformation;

	private ConsentForm consentForm;

	/**
	 * Setup order matters: requestWindowFeature must run before setContentView, the URL and
	 * scenario runner are set up before any view exists, and the game runner must exist before the
	 * FSM is created and doResume starts play. The hint view, ad strip and menu overlay are added
	 * in that order, so later ones draw above earlier ones; setGameView later inserts the game at
	 * index 0 underneath all of them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowInsetsControllerCompat insetsController =
			WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		if (insetsController != null) {
			// With BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE the hidden status and navigation bars
			// reappear only briefly after a swipe from the edge.
			insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			insetsController.hide(WindowInsetsCompat.Type.statusBars());
			insetsController.hide(WindowInsetsCompat.Type.navigationBars());
		}

		appl = getGameApplication();
		handler = new Handler();

		active = true;
		Intent intent = getIntent();
		String name = intent.getStringExtra("SCENARIO");
		// FenreNexConfig.inScenario is a static flag, true exactly when the launching intent
		// carries a "SCENARIO" extra.
		FenreNexConfig.inScenario = name != null;

		checkInstall();

		// Installed as the default handler for every thread early in setup, so crashes during the
		// rest of initialization also reach it; onStart later asks it to check its queued reports.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler = new CrashExceptionHandler(this));

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		GamePreferences preferences = appl.getPreferences();
		// The low-profile flag and setSystemUiVisibility are looked up by reflection at run time;
		// any failure is printed and ignored, leaving only FLAG_FULLSCREEN in effect.
		if (appl.getPreferences().isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			View decorView = getWindow().getDecorView();
			try {
				Field field = View.class.getField("SYSTEM_UI_FLAG_LOW_PROFILE");
				Method method = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
				method.invoke(decorView, field.getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Preference changes reach preferencesChanged, which at present only updates the sound
		// track volume.
		preferences.subscribe(new GamePreferences.Listener() {
			@Override
			public void preferencesChanged() {
				GamePlayActivity.this.preferencesChanged();
			}
		});

		executor = new AndroidExecutor();

		// A "URL" extra switches the application to another server URL before initTest derives the
		// scenario URL from the same string.
		String url = intent.getStringExtra("URL");
		if (url != null) {
			appl.changeUrl(url);
		}

		initTest(url, name);

		setContentView(view = new FrameLayout(this));

		initHintView();
		initAdView();
		initMenu();
		// In applications that show the menu only in game, both the menu and the ad overlays start
		// invisible until enableMenuBar shows them.
		if (appl.onlyShowMenuInGame())
			disableMenuBar();

		createGameRunner();

		fsm = new GamePlayFSM(this, executor);
		fsm.subscribeStateTransitionListener(new StateTransitionTracer<PlayState, PlayEvent>("FSM") {

			@Override
			protected void trace(String message) {
				GamePlayActivity.this.log(LogLevel.INFO, message);
			}
		});

		appl.getReportManager().setPlayActivity(this);

		defaultOptions = loadDefaultOptions();

		if (defaultOptions != null) {
			// A saved default whose class differs from a fresh createDefaultOptions result is
			// dropped, so later code sees null rather than options of the wrong type.
			if (appl.getOptionManager().createDefaultOptions().getClass() != defaultOptions.getClass()) {
				defaultOptions = null;
			}
		}

		initBilling();

		appl.getAdDispenser().loadInterstitial(this);

		// Starts play by sending ON_RESUME to the state machine unless it is already in PLAYING.
		doResume();

		// When GONE_ADS is set the consent flow is skipped entirely and consentInformation stays
		// null.
		if (!FenreNexConfig.GONE_ADS)
			requestLatestConsentInfo();

	}

	/**
	 * Marks the disclaimer as accepted.
	 */
	private void acceptDisclaimer() {
		String name = "disclaimer";
		SharedPreferences preferences = getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("accepted", true);
		editor.commit();
	}

	/**
	 * Refreshes the consent status through the User Messaging Platform, declaring the user not
	 * under the age of consent. On success a form is loaded only if one is available; errors from
	 * the update are dropped without action. Users who bought "ad_removal" skip the whole request.
	 */
	private void requestLatestConsentInfo() {
		if (appl.isBought("ad_removal")) {
			return;
		}

		ConsentRequestParameters params =
			new ConsentRequestParameters.Builder()
				.setTagForUnderAgeOfConsent(false)
				.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
			this,
			params,
			() -> {
				if (consentInformation.isConsentFormAvailable()) {
					loadConsentForm();
				}
			},
			formError -> {
			});
	}

	/**
	 * Tells whether an ad settings entry should be offered: false after ad removal, otherwise true
	 * unless the platform reports consent as NOT_REQUIRED. Reads consentInformation, so
	 * requestLatestConsentInfo must have set it.
	 */
	public boolean needsAdSettings() {
		if (appl.isBought("ad_removal")) {
			return false;
		}
		return consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED;
	}

	/**
	 * Clears the stored consent with reset and requests it again, so the form is shown anew
	 * whenever consent becomes REQUIRED.
	 */
	public void showAdSettings() {
		consentInformation.reset();
		requestLatestConsentInfo();
	}

	/**
	 * Loads a consent form and shows it only while the status is REQUIRED; the dismissal callback
	 * of show calls this method again, so the form keeps returning until the status leaves
	 * REQUIRED. Load errors are ignored.
	 */
	private void loadConsentForm() {
		UserMessagingPlatform.loadConsentForm(
			this,
			loadedForm -> {
				this.consentForm = loadedForm;
				if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
					consentForm.show(this, formError -> loadConsentForm());
				}
			},
			formError -> {
			});
	}

	@SuppressWarnings("unused")
	private void debugInfo() {
		// Computes a digest of each signing certificate.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ShopManager is created only when the application enables the shop; otherwise the field
	 * stays null.
	 */
	private void initBilling() {
		if (appl.isShopEnabled()) {
			shopManager = new ShopManager(this);
		}
	}

	private void checkInstall() {
		InstallReceiver.checkNewInstall(this);
	}

	public GamePlayFSM getFSM() {
		return fsm;
	}

	/**
	 * The scenario URL replaces everything after the last '/' of the server URL with "scenario",
	 * e.g. "a/b/api" becomes "a/b/scenario". The runner is initialized in every case, with a flag
	 * telling whether a named scenario follows; a named one starts at once.
	 */
	private void initTest(String url, String scenarioName) {
		String scenarioUrl = null;
		if (url != null) {
			int index = url.lastIndexOf('/');
			scenarioUrl = url.substring(0, index) + "/scenario";
		}
		appl.initScenarioRunner(this, executor, scenarioUrl, scenarioName != null);
		if (scenarioName != null) {
			System.err.println("Url: " + scenarioUrl);
			startScenario(scenarioName);
		}
	}

	/**
	 * Creates the scenario from its fully qualified class name through the no-argument constructor
	 * and runs it with exitOnFinish set; a missing class or a failed construction is reported on
	 * stderr and nothing starts.
	 */
	private void startScenario(String scenarioName) {
		System.err.println("Scenario: " + scenarioName);
		try {
			Class<?> scenarioClass = Class.forName(scenarioName);
			DroidScenario scenario = (DroidScenario) scenarioClass.newInstance();
			startScenario(scenario, true);
		} catch (ClassNotFoundException e) {
			System.err.println("Cannot find scenario class: " + scenarioName);
		} catch (IllegalAccessException e) {
			System.err.println("Cannot create scenario " + scenarioName + ": " + e.getMessage());
		} catch (InstantiationException e) {
			System.err.println("Cannot create scenario " + scenarioName + ": " + e.getMessage());
		}
	}

	/**
	 * Runs the scenario on the application's shared runner; exitOnFinish is true for scenarios
	 * named in the intent and false for the autoplay started from the options menu.
	 */
	private void startScenario(DroidScenario scenario, boolean exitOnFinish) {
		DroidScenarioRunner runner = (appl.getScenarioRunner());
		runner.setExitOnFinish(exitOnFinish);
		runner.runScenario(scenario);
	}

	/**
	 * Builds the runner from the application's factories: the human controller factory, a viewer
	 * factory bound to this activity and executor, and a fresh robot register, then hands the
	 * runner to the application.
	 */
	@SuppressWarnings("unchecked")
	private void createGameRunner() {
		GameFactory gameFactory = appl.getGameFactory();

		ControllerFactory humanControllerFactory = appl.getHumanControllerFactory();
		ViewerFactory viewerFactory = appl.createViewerFactory(this, this.executor);
		robotRegister = appl.createRobotRegister();
		PlayerFactory playerFactory = new PlayerFactory(humanControllerFactory, viewerFactory, robotRegister);
		gameRunner = new LocalGameRunner(gameFactory, playerFactory, executor);
		appl.setGameRunner(gameRunner);

		// Match end ends the session, and session end posts MATCH_ENDED to the state machine
		// through matchEnded; move start and end drive the hint button.
		gameRunner.subscribeLifecycleListener(new LifecycleAdapter() {
			@Override
			protected void matchEnded() {
				GamePlayActivity.this.getGameRunner().endSession();
			}

			@Override
			protected void sessionEnded() {
				GamePlayActivity.this.matchEnded();
			}

			@Override
			protected void moveStarted() {
				GamePlayActivity.this.moveStarted();
			}

			@Override
			protected void moveEnded() {
				GamePlayActivity.this.moveEnded();
				// Only a finished move of seat 0 queues a save; seat 0 is also the seat whose
				// hints and canMove checks this activity uses.
				if (gameRunner.getModel().getLastMove().getSeat() == 0) {
					executeSaveCurrentGame();
				}
			}
		});

		// Logs every lifecycle event with the "LC" prefix at INFO level.
		gameRunner.subscribeLifecycleListener(new LifecycleTracer("LC") {
			@Override
			protected void trace(String message) {
				GamePlayActivity.this.log(LogLevel.INFO, message);
			}
		});
	}

	/**
	 * Clears any hint left from the previous move and re-enables the hint button only when hints
	 * are enabled and seat 0 may move now.
	 */
	void moveStarted() {
		hintView.clear();
		if (isHintEnabled()) {
			GameModel gameModel = appl.getGameModel();
			if (gameModel.canMove(0))
				hintButton.setEnabled(true);
		}
	}

	void moveEnded() {
		if (isHintEnabled()) {
			hintButton.setEnabled(false);
		}
		hintView.clear();
	}

	/**
	 * Uses postEvent, while most other callers here call fsm.event directly.
	 */
	void matchEnded() {
		fsm.postEvent(PlayEvent.MATCH_ENDED);
	}

	public LocalGameRunner getGameRunner() {
		return gameRunner;
	}

	public RobotRegister<?> getRobotRegister() {
		return robotRegister;
	}

	private void initHintView() {
		hintView = new HintView(this);
		hintView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.addView(hintView);
	}

	/**
	 * Builds the ad strip: a horizontal row in which a weight-1 padding view pushes adView to the
	 * right edge. The strip is attached to the root view only when banners are shown; otherwise
	 * adOverlay exists but stays detached and empty.
	 */
	private void initAdView() {
		// On API levels below 8 HTTP keep-alive is switched off through a system property.
		if (FenreNexConfig.getApiLevel() < 8) {
			System.setProperty("http.keepAlive", "false");
		}

		Resources resources = getResources();

		adOverlay = new LinearLayout(this);
		if (appl.isAdMobSupported()) {
			adOverlay.setBackgroundColor(Color.BLACK);
		}

		adOverlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		adOverlay.setOrientation(LinearLayout.HORIZONTAL);

		TextView padding = new TextView(this);
		padding.setLayoutParams(new LinearLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT, 1.f));

		adView = new LinearLayout(this);
		adView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		adView.setOrientation(LinearLayout.HORIZONTAL);
		adView.setGravity(Gravity.CENTER_VERTICAL);

		System.err.println("DIST: " + 1);
		if (FenreNexConfig.showBanners(this)) {
			// Wraps focus, drawing and layout of the ad container in try/catch; an exception
			// becomes an analytics "error" event carrying the error code and the current ad
			// network id, and the focus and draw variants then return false instead of crashing.
			adContainer =
				new LinearLayout(this) {
					@Override
					public void dispatchWindowFocusChanged(boolean hasFocus) {
						try {
							super.dispatchWindowFocusChanged(hasFocus);
						}
						catch (Exception e) {
							error("focus_error");
						}
					}

					@Override
					public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
						try {
							return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
						}
						catch (Exception e) {
							error("focus_error_2");
							return false;
						}
					}

					@Override
					protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
						try {
							return super.drawChild(canvas, child, drawingTime);
						}
						catch (Exception e) {
							error("draw_error");
							return false;
						}
					}

					@Override
					protected void onLayout(boolean changed, int l, int t, int r, int b) {
						try {
							super.onLayout(changed, l, t, r, b);
						}
						catch (Exception e) {
							error("layout_error");
						}
					}

					private void error(String errorCode) {
						String adNetworkId = "";
						if (adContext != null) {
							AdNetworkInterface adNetwork = adContext.getCurrentNetwork();
							if (adNetwork != null) {
								adNetworkId = adNetwork.getId();
							}
						}
						Analytics.event("error", errorCode, adNetworkId, 0);
					}
				};
			// The banner size is converted by ResourceLoader.getPixels with 4 units added to the
			// height and 2 pixels to the width; for a size of {320, 50} the container gets
			// getPixels(320) + 2 by getPixels(54).
			int[] bannerSize = appl.getBannerSize();
			int width = bannerSize[0];
			int height = bannerSize[1] + 4;
			int w = ResourceLoader.getPixels(resources, width) + 2;
			int h = ResourceLoader.getPixels(resources, height);
			LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(w, h);
			adLayoutParams.rightMargin = ResourceLoader.getPixels(resources, 2);
			adContainer.setLayoutParams(adLayoutParams);

			adView.addView(adContainer);

			adOverlay.addView(padding);

			LinearLayout.LayoutParams adOverlayLayoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			adOverlayLayoutParams.rightMargin = ResourceLoader.getPixels(resources, 12);
			adOverlay.addView(adView, adOverlayLayoutParams);

			view.addView(adOverlay);
		}
	}

	private void hideAds() {
		adOverlay.setVisibility(View.INVISIBLE);
	}

	int getActivateCount() {
		return activateCount;
	}

	long lastAdRotation = 0;

	/**
	 * Shows a new ad only while the menu is closed, the activity is active and more than 5000 ms
	 * passed since the last rotation, unshowing the old ad first. It always reschedules itself
	 * after AD_ROTATION_MILLIS with the captured activateCount: if onResume ran with the count at
	 * 3, a pause and resume raise it to 4, and the old runnable sees 3 != 4 and ends, leaving one
	 * chain.
	 */
	void rotateAd() {
		if (!menuShown && active) {
			long t = System.currentTimeMillis();
			if (t - lastAdRotation > 5000) {
				AdDispenser adDispenser = appl.getAdDispenser();

				if (adContext != null) {
					adDispenser.unshowAd(adContext);
					adContext = null;
				}

				adContext = adDispenser.showAd(this, adContainer, appl.getGameName() + ".main");
				lastAdRotation = t;
			}
		}
		final int count = activateCount;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (count == getActivateCount()) {
					rotateAd();
				}
			}
		}, AD_ROTATION_MILLIS);
	}

	/**
	 * Builds the menu overlay: the toggle button sits above menuView in a FrameLayout, and
	 * menuView starts with an invisible copy of the toggle so the menu buttons begin to its right.
	 * The account button exists only when online play is included, the shop button gets no id, the
	 * report button starts GONE, and the whole button row stays invisible until openUserMenu.
	 */
	@SuppressWarnings("deprecation")
	private void initMenu() {
		menuOverlay = new FrameLayout(this);
		menuOverlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		view.addView(menuOverlay);

		menuButton = new ImageButton(this);
		menuButton.setId(R.id.g4a_menuToggle);
		menuButton.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		OnLongClickTooltip.setTooltip(this, menuButton, new Tooltip(R.string.g4a_tt_menu_title, R.string.g4a_tt_menu_content));

		menuView = new LinearLayout(this);
		menuView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuOverlay.addView(menuView);

		menuOverlay.addView(menuButton);

		// Invisible placeholder that keeps the space of the menu toggle free
		ImageButton menuButtonDummy = new ImageButton(this);
		menuButtonDummy.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuButtonDummy.setVisibility(View.INVISIBLE);
		menuButtonDummy.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		menuView.addView(menuButtonDummy);

		menuButtons = new LinearLayout(this);
		menuButtons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

		if (appl.includeOnline()) {
			accountButton = createButton(R.drawable.g4a_button_disconnected);
			accountButton.setId(R.id.g4a_menuAccount);
			OnLongClickTooltip.setTooltip(this, accountButton, new Tooltip(R.string.g4a_tt_menu_account_title, R.string.g4a_tt_menu_account_content));
			menuButtons.addView(accountButton);
		}

		resetButton = createButton(R.drawable.g4a_button_reset_match);
		resetButton.setId(R.id.g4a_menuResetMatch);
		OnLongClickTooltip.setTooltip(this, resetButton, new Tooltip(R.string.g4a_tt_menu_reset_title, R.string.g4a_tt_menu_reset_content));
		menuButtons.addView(resetButton);

		timeMachineButton = createButton(R.drawable.g4a_button_time_machine);
		timeMachineButton.setId(R.id.g4a_menuTimeMachine);
		OnLongClickTooltip.setTooltip(this, timeMachineButton, new Tooltip(R.string.g4a_tt_menu_time_machine_title, R.string.g4a_tt_menu_time_machine_content));
		menuButtons.addView(timeMachineButton);

		ratingsButton = createButton(R.drawable.g4a_button_rankings);
		ratingsButton.setId(R.id.g4a_menuRatings);
		OnLongClickTooltip.setTooltip(this, ratingsButton, new Tooltip(R.string.g4a_tt_menu_rating_title, R.string.g4a_tt_menu_rating_content));
		menuButtons.addView(ratingsButton);

		settingsButton = createButton(R.drawable.g4a_button_settings);
		settingsButton.setId(R.id.g4a_menuSettings);
		OnLongClickTooltip.setTooltip(this, settingsButton, new Tooltip(R.string.g4a_tt_menu_settings_title, R.string.g4a_tt_menu_settings_content));
		menuButtons.addView(settingsButton);

		infoButton = createButton(R.drawable.g4a_button_info);
		infoButton.setId(R.id.g4a_menuInfo);
		// A long press on the info button offers to toggle error reporting instead of showing a
		// tooltip.
		infoButton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				toggleReporterStatus();
				return true;
			}
		});
		menuButtons.addView(infoButton);

		hintButton = createButton(R.drawable.g4a_button_hint);
		hintButton.setId(R.id.g4a_menuHint);
		OnLongClickTooltip.setTooltip(this, hintButton, new Tooltip(R.string.g4a_tt_menu_hint_title, R.string.g4a_tt_menu_hint_content));
		menuButtons.addView(hintButton);

		shopButton = createButton(R.drawable.g4a_button_shopping);
		menuButtons.addView(shopButton);

		reportButton = createButton(R.drawable.g4a_button_report);
		reportButton.setId(R.id.g4a_menuReport);
		menuButtons.addView(reportButton);
		reportButton.setVisibility(View.GONE);

		menuButton.setOnClickListener(this);
		menuButtons.setVisibility(View.INVISIBLE);

		menuView.addView(menuButtons);
	}

	/**
	 * Every button made here sends its clicks to onClick, which tells them apart by identity.
	 */
	private ImageButton createButton(int drawableId) {
		ImageButton button = new ImageButton(this);
		button.setBackgroundDrawable(getResources().getDrawable(drawableId));
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		button.setLayoutParams(params);
		return button;
	}

	/**
	 * The dialog text follows the reporting state captured when the dialog opens; button 0 stores
	 * the inverted flag, saves the preferences and closes the menu, and any other button does
	 * nothing.
	 */
	private void toggleReporterStatus() {
		final GamePreferences prefs = appl.getPreferences();
		final boolean enabled = prefs.isReportingEnabled();

		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_toggleReportingTitle);
		dialog.setMessage(enabled ? R.string.g4a_disableReportingMsg : R.string.g4a_enableReportingMsg);
		dialog.setButtonText(0, enabled ? R.string.g4a_disableReportingButton : R.string.g4a_enableReportingButton);
		dialog.setButtonText(1, R.string.g4a_cancelButton);
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					prefs.setReportingEnabled(!enabled);
					prefs.save(GamePlayActivity.this);
					closeUserMenu();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Removes the previous game view, retrying once if the first removal throws and logging each
	 * failure, then inserts the new view at index 0 so the hint, ad and menu overlays stay above
	 * it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void setGameView(View view) {
		if (gameView != null) {
			try {
				this.view.removeView(gameView);
			} catch (Exception e) {
				log(LogLevel.ERROR, e.getMessage());
				try {
					this.view.removeView(gameView);
				} catch (Exception e2) {
					log(LogLevel.ERROR, "second attempt to remove view failed also: " + e2.getMessage());
				}
			}
		}
		gameView = view;
		this.view.addView(gameView, 0);
	}

	/**
	 * The save is queued on the executor rather than run inline; the current ad is unshown and
	 * music paused before the application is told.
	 */
	@Override
	public void onPause() {
		super.onPause();
		executeSaveCurrentGame();
		active = false;
		if (adContext != null) {
			appl.getAdDispenser().unshowAd(adContext);
			adContext = null;
		}

		pauseSoundTrack();
		appl.onPause();
	}

	/**
	 * active is set and activateCount incremented before rotateAd so the new rotation chain
	 * carries the new count; purchases are queried again on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		appl.onResume();

		resumeSoundTrack();

		timeMachineButton.setVisibility(isTimeMachineEnabled() ? View.VISIBLE : View.GONE);

		active = true;
		activateCount++;
		if (FenreNexConfig.showBanners(this)) {
			rotateAd();
		}

		restoreShopTransactions();
	}

	void doResume() {
		if (!fsm.isInState(PlayState.PLAYING))
			fsm.event(PlayEvent.ON_RESUME);
	}

	/**
	 * The state machine receives ON_DESTROY after the framework's own teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		fsm.event(PlayEvent.ON_DESTROY);
	}

	/**
	 * Buttons act only in the PLAYING state; clicks in other states are ignored but still refresh
	 * lastMenuAction. The time machine and hint buttons open the shop when their feature is not
	 * enabled, and accountButton stays null when online play is absent, so that branch never
	 * matches then.
	 */
	@Override
	public void onClick(View v) {
		if (fsm.isInState(PlayState.PLAYING)) {
			if (v == menuButton) {
				toggleUserMenu();
			} else if (v == ratingsButton) {
				Analytics.event("ui", "menu", "showRatings", null);
				showRatingDialog();
			} else if (v == settingsButton) {
				Analytics.event("ui", "menu", "showSettings", null);
				showSettingsDialog();
			} else if (v == infoButton) {
				Analytics.event("ui", "menu", "showInfo", null);
				showAbout();
			} else if (v == accountButton) {
				askLogout();
			} else if (v == resetButton) {
				Analytics.event("ui", "menu", "reset", null);
				showResetDialog();
			} else if (v == timeMachineButton) {
				Analytics.event("ui", "menu", "timeMachine", null);
				if (isTimeMachineEnabled()) {
					startReplayActivity();
				} else {
					showShopDialog();
				}
			} else if (v == hintButton) {
				Analytics.event("ui", "menu", "showHint", null);
				if (isHintEnabled()) {
					showHint();
				} else {
					showShopDialog();
				}
			} else if (v == shopButton) {
				Analytics.event("ui", "menu", "openShop", null);
				showShopDialog();
			} else if (v == reportButton) {
				startReport();
			}
		}

		lastMenuAction = System.currentTimeMillis();
	}

	/**
	 * Asks the user, if he wants logout (alert + confirmation)
	 */
	private void askLogout() {
		// When nobody is logged in the game is saved and LOGIN_REQUIRED sent without asking;
		// button index 2 of the dialog closes it without action.
		if (appl.getLoginManager().isLoggedIn()) {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 3, true);
			dialog.setTitle(R.string.g4a_logoutDialogTitle);
			dialog.setMessage(R.string.g4a_logoutDialogMessage);
			dialog.setButtonText(0, R.string.g4a_logoutDialogAccept);
			dialog.setButtonText(1, R.string.g4a_logoutDialogDeleteAccount);
			dialog.setButtonText(2, R.string.g4a_logoutDialogCancel);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						doLogout();
					} else if (which == 1) {
						askDeleteAccount();
					}
				}
			});
			dialog.show();
		} else {
			saveCurrentGame();
			fsm.event(PlayEvent.LOGIN_REQUIRED);
		}
	}

	/**
	 * Logout (without confirmation)
	 */
	private void doLogout() {
		saveCurrentGame();
		fsm.event(PlayEvent.LOGIN_REQUIRED);
	}

	/**
	 * Asks the user, if he wants to delete his account
	 */
	private void askDeleteAccount() {
		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2, true);
		dialog.setTitle(R.string.g4a_logoutDialogTitle);
		dialog.setMessage(R.string.g4a_deleteAccountMessage);
		dialog.setButtonText(0, R.string.g4a_deleteAccountAccept);
		dialog.setButtonText(1, R.string.g4a_logoutDialogCancel);
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					doDeleteAccount();
			}
		});
		dialog.show();
	}

	/**
	 * Executes the DeleteAccountTask
	 */
	private void doDeleteAccount() {
		// The task gets the state machine together with the store client and login manager and
		// runs through execute.
		new DeleteAccountTask(fsm, appl.getGameStoreClient(), appl.getLoginManager()).execute();
	}

	/**
	 * Opens only when no dialog is current; the executor is paused while the dialog is open and
	 * resumed on dismissal, so queued game work waits behind it.
	 */
	private void showRatingDialog() {
		Dialog dialog = getCurrentDialog();

		if (dialog == null) {
			Principal principal = appl.getLoginManager().getPrincipal();
			long variantId = appl.getOptions().getVariantId();
			GameStoreClient gameStoreClient = appl.getGameStoreClient();
			executor.pause();
			dialog = new RatingDialog(this, (PrincipalImpl) principal, variantId, gameStoreClient.getCurrentRatingManager(), appl.getRatingDiffManager());
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					executor.resume();
				}
			});
			dialog.show();
		}
	}

	private void showAbout() {
		if (getCurrentDialog() == null) {
			HelpDialog.showHelp(this);
		}
	}

	private void toggleUserMenu() {
		if (menuShown) {
			Analytics.event("ui", "menu", "close", null);
			closeUserMenu();
		} else {
			Analytics.event("ui", "menu", "open", null);
			openUserMenu();
		}
	}

	/**
	 * Decides each button's look before sliding the menu in: time machine and hint show their
	 * normal icon when enabled, an in-cart icon when the shop allows buying them, and are hidden
	 * otherwise. The hint button is enabled only when a model exists and seat 0 can move. The
	 * buttons slide in from the left over 1000 ms with a 0.25 stagger.
	 */
	@SuppressWarnings("deprecation")
	public void openUserMenu() {
		resetButton.setVisibility(appl.showResetButton() ? View.VISIBLE : View.GONE);

		if (isTimeMachineEnabled()) {
			timeMachineButton.setBackgroundResource(R.drawable.g4a_button_time_machine);
			timeMachineButton.setVisibility(View.VISIBLE);
		} else if (shopManager.isShopEnabled() && appl.timeMachineCanBeBought()) {
			timeMachineButton.setBackgroundResource(R.drawable.g4a_button_time_machine_in_cart);
			timeMachineButton.setVisibility(View.VISIBLE);
		} else {
			timeMachineButton.setVisibility(View.GONE);
		}

		if (isHintEnabled()) {
			hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
			hintButton.setVisibility(View.VISIBLE);
			GameModel gameModel = appl.getGameModel();
			boolean enabled = gameModel == null ? false : gameModel.canMove(0);
			hintButton.setEnabled(enabled);
		} else if (shopManager.isShopEnabled() && appl.hintCanBeBought()) {
			hintButton.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
			hintButton.setVisibility(View.VISIBLE);
			hintButton.setEnabled(true);
		} else {
			hintButton.setVisibility(View.GONE);
		}

		shopButton.setVisibility(shopManager.isShopEnabled() ? View.VISIBLE : View.GONE);
		reportButton.setVisibility(appl.isReportEnabled() ? View.VISIBLE : View.GONE);

		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		ta.setDuration(1000);
		LayoutAnimationController lac = new LayoutAnimationController(ta, 0.25F);
		menuView.setLayoutAnimation(lac);
		menuButtons.setVisibility(View.VISIBLE);
		menuButton.setBackgroundResource(R.drawable.g4a_button_menu_close);
		menuShown = true;

		// Only when the ad strip is visible does it slide out to the right, get hidden at
		// animation end, and start the auto-close timer.
		if (adView.getVisibility() == View.VISIBLE) {
			TranslateAnimation tb = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			tb.setDuration(1000);
			tb.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					removeAdView();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			adView.startAnimation(tb);
			lastMenuAction = System.currentTimeMillis();
			autoCloseUserMenu();
		}
	}

	/**
	 * Closes the menu once it is shown and 30000 ms passed since lastMenuAction, otherwise checks
	 * again 30000 ms later. Opened at 0 s with a click at 20 s: the check at 30 s finds 10 s idle
	 * and waits, the check at 60 s finds 40 s and closes.
	 */
	void autoCloseUserMenu() {
		if (menuShown && System.currentTimeMillis() - lastMenuAction >= 30000) {
			closeUserMenu();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					autoCloseUserMenu();
				}
			}, 30000);
		}
	}

	@SuppressWarnings("deprecation")
	public void closeUserMenu() {
		TranslateAnimation bye = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		bye.setDuration(1000);
		bye.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				removeMenu();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		menuButtons.startAnimation(bye);
		menuButton.setBackgroundResource(R.drawable.g4a_button_menu_open);
		menuShown = false;

		if (FenreNexConfig.showBanners(this)) {
			TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			ta.setDuration(1000);
			LayoutAnimationController lac = new LayoutAnimationController(ta, 0.25F);
			adOverlay.setLayoutAnimation(lac);
			try {
				adOverlay.setVisibility(View.VISIBLE);
				adView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void removeMenu() {
		menuButtons.setVisibility(View.INVISIBLE);
	}

	void removeAdView() {
		adOverlay.setVisibility(View.INVISIBLE);
	}

	private void showSettingsDialog() {
		if (getCurrentDialog() == null) {
			// A SingleOptionManager or an interface-only application gets the interface dialog;
			// otherwise the full SettingsDialog reports back through gameOptionsChanged. An
			// already open dialog blocks both and a warning is logged.
			if (appl.getOptionManager() instanceof SingleOptionManager || appl.interfaceSettingsOnly()) {
				new InterfaceSettingsDialog(this).show();
			} else {
				new SettingsDialog(this, this).show();
			}
		} else {
			appl.getLogger().warn("showSettingsDialog failed: " + getCurrentDialog());
		}
	}

	private void showResetDialog() {
		Dialog currentDialog = getCurrentDialog();
		if (currentDialog != null && currentDialog.isShowing()) {
			// a dialog is already showing
		} else {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2);
			dialog.setTitle(R.string.g4a_resetMatchTitle);
			dialog.setMessage(R.string.g4a_resetMatchMessage);
			// Logged-in users also see a warning about the online consequences of a reset.
			if (appl.getLoginManager().isLoggedIn()) {
				dialog.setDetails(R.string.g4a_resetMatchOnlineWarning);
			}
			dialog.setButtonText(0, R.string.g4a_resetMatchAcceptButton);
			dialog.setButtonText(1, R.string.g4a_resetMatchRejectButton);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						doReset();
					}
				}
			});
			dialog.show();
		}
	}

	private void showHint() {
		Move hint = appl.getRobotMoveForPlayer();
		showHint(hint);
	}

	/**
	 * The application builds a visualizer for the current viewer; the hint view shows it until the
	 * next moveStarted or moveEnded clears it.
	 */
	public void showHint(Move hint) {
		HintVisualizer hintVisualizer = appl.createHintVisualizer(this, getViewer(), hint);
		hintView.setHintVisualizer(hintVisualizer);
	}

	/**
	 * The dialog cannot be cancelled; the chosen options become the saved default and play resumes
	 * through doResume.
	 */
	public void showDefaultGameSettingsDialog() {
		GameSettingsDialog dialog = new GameSettingsDialog(this, new GameSettingsDialog.Listener() {
			@Override
			public void gameOptionsChanged(GameOptions gameOptions) {
				saveDefaultOptions(gameOptions);
				doResume();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The temporary options also become the application's active options; passing null clears
	 * them.
	 */
	public void setTemporaryOptions(GameOptions temporaryOptions) {
		this.temporaryOptions = temporaryOptions;
		appl.setOptions(temporaryOptions);
	}

	public boolean hasTemporaryOptions() {
		return temporaryOptions != null;
	}

	public GameOptions getDefaultOptions() {
		return defaultOptions;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		addMenuItem(menu, ITEM_REPORT, R.string.g4a_menuReport);
		addMenuItem(menu, ITEM_LOAD, R.string.g4a_menuLoad);
		addMenuItem(menu, ITEM_RESET, R.string.g4a_menuReset);
		addMenuItem(menu, ITEM_ERROR, R.string.g4a_menuError);
		scenarioMenuItem = addMenuItem(menu, ITEM_SCENARIO, R.string.g4a_menuScenarioStart);

		return true;
	}

	private MenuItem addMenuItem(Menu menu, int id, int title) {
		MenuItem item = menu.add(0, id, 0, title);
		item.setOnMenuItemClickListener(this);
		return item;
	}

	/**
	 * Item visibility follows the user's role. For users who are neither testers nor developers,
	 * each menu-key press also opens or closes the in-game menu bar.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.getItem(ITEM_REPORT).setVisible(appl.isReportEnabled());
		menu.getItem(ITEM_LOAD).setVisible(appl.isDeveloper());
		menu.getItem(ITEM_RESET).setVisible(appl.isDeveloper());
		menu.getItem(ITEM_ERROR).setVisible(appl.isDeveloper() || FenreNexConfig.isDevelop());
		menu.getItem(ITEM_SCENARIO).setVisible(appl.isDeveloper() || FenreNexConfig.isDevelop());

		// regular users get the in-game menu instead of the options menu
		if (!appl.isTester() && !appl.isDeveloper()) {
			toggleUserMenu();
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * ITEM_ERROR throws on purpose, so the uncaught-exception handler installed in onCreate
	 * receives it. ITEM_SCENARIO toggles the autoplay scenario and its title; unknown ids fall
	 * through to onOptionsItemSelected.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case ITEM_LOAD:
				showLoadGameDialog();
				return true;
			case ITEM_RESET:
				startReset();
				return true;
			case ITEM_ERROR:
				throw new RuntimeException("Just a test");
			case ITEM_SCENARIO:
				if (scenario == null) {
					scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStop);
					startScenario();
				} else {
					scenarioMenuItem.setTitle(R.string.g4a_menuScenarioStart);
					stopScenario();
				}
				return true;
			case ITEM_REPORT:
				startReport();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showLoadGameDialog() {
		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2);
		dialog.setId(R.id.g4a_loadGameDialog);
		dialog.setTitle(R.string.g4a_loadDialogTitle);
		dialog.setMessage(R.string.g4a_loadDialogMessage);
		final EditText input = new EditText(this);
		// Only digits can be typed, but an empty field or a number beyond int range still makes
		// parseInt throw, and the dialog then closes without loading.
		input.setKeyListener(new DigitsKeyListener());
		input.setId(R.id.g4a_loadGameDialogInput);
		input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setContent(input);
		dialog.setButtonText(0, R.string.g4a_loadDialogAccept);
		dialog.setButtonText(1, R.string.g4a_loadDialogCancel);
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					try {
						int gameId = Integer.parseInt(input.getText().toString());
						startLoadGame(gameId);
					} catch (NumberFormatException e) {
					}
				}
			}
		});
		dialog.show();
	}

	void startLoadGame(int gameId) {
		// The download task starts before the state machine learns of it through
		// GAME_DOWNLOAD_INITIATED.
		new LoadGameTask(this, gameId).execute();
		fsm.event(PlayEvent.GAME_DOWNLOAD_INITIATED);
	}

	/**
	 * Called by the LoadGameTask when the download of a game was successful
	 *
	 * @param gameModel  new game model
	 * @param moveLists  moves
	 */
	@SuppressWarnings("unchecked")
	public void loadGameSucceeded(GameModel<?, ?, ?> gameModel, List<List<PlayerMove>> moveLists) {
		Match match = appl.getMatch();
		Principal principal = appl.getLoginManager().getPrincipal();
		// The new MatchResult is keyed by the current match id and user id, so a current match and
		// a logged-in principal are required.
		gameRunner.continueExistingGame(gameModel, new MatchResult(match.getMatchId(), principal.getUserId()), moveLists);
		Toast.makeText(this, R.string.g4a_loadGameSuccessToast, Toast.LENGTH_LONG).show();
		fsm.event(PlayEvent.GAME_DOWNLOAD_SUCCEEDED);
	}

	/**
	 * Called by the LoadGameTask when the download of a game failed
	 * 
	 * @param errorCode
	 *            Error code
	 * @param errorMsg
	 *            Error message
	 */
	public void loadGameFailed(String errorMsg, int errorCode) {
		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 1);
		dialog.setId(R.id.g4a_loadGameFailedDialog);
		Resources resources = getResources();
		dialog.setTitle(resources.getString(R.string.g4a_loadGameFailure));
		dialog.setMessage(resources.getString(R.string.g4a_loadGameErrorCode, errorCode) + "\n" + resources.getString(R.string.g4a_loadGameErrorMsg, errorMsg));
		dialog.setButtonText(0, R.string.g4a_acceptButton);
		dialog.show();
		// The state machine receives GAME_DOWNLOAD_FAILED only when the user presses the dialog
		// button; the listener is attached right after show.
		final FiniteStateMachine finiteStateMachine = fsm;
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finiteStateMachine.event(PlayEvent.GAME_DOWNLOAD_FAILED);
			}
		});
	}

	private void startReset() {
		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_playResetTitle);
		dialog.setMessage(R.string.g4a_playResetMessage);
		dialog.setButtonText(0, R.string.g4a_playResetAccept);
		dialog.setButtonText(1, R.string.g4a_playResetCancel);
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					doReset();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Keeps the autoplay scenario in the field so the menu item can stop it later.
	 */
	private void startScenario() {
		scenario = new AutoplayScenario();
		startScenario(scenario, false);
	}

	private void stopScenario() {
		scenario.stop();
		scenario = null;
	}

	/**
	 * Saves the new options as default, which also writes the account options file, resets the
	 * report history and keeps them in switchToOptions for the next save; OPTIONS_CHANGED is
	 * passed along with the PLAYING state.
	 */
	@Override
	public void gameOptionsChanged(GameOptions gameOptions) {
		this.switchToOptions = gameOptions;
		saveDefaultOptions(switchToOptions);
		appl.getReportManager().resetHistory();
		fsm.event(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED);
	}

	/**
	 * Stops play, closes dialogs and deletes the saved game files before RESET; forfeit makes the
	 * next online match download report it.
	 */
	public void doReset() {
		gameRunner.stopGame();
		resetDialogs();
		clearCurrentGame();
		forfeit = true;
		fsm.event(PlayEvent.RESET);
	}

	/**
	 * Option-specific file name "<account>-<storageId>.<ext>"; without a login the account part is
	 * empty, so storage id "std" gives "-std.model".
	 */
	private String getFileName(String extension, GameOptions gameOptions) {
		String accountName = getAccountName();
		String oname = accountName + "-" + gameOptions.getStorageId();
		String fileName = oname + "." + extension;
		return fileName;
	}

	/**
	 * App-wide file name "<gameName>-<account>.<ext>", used for the options and version files,
	 * which must be read before the options that select the other files are known.
	 */
	private String getFileName(String extension) {
		String accountName = getAccountName();
		String appName = appl.getGameName();
		String oname = appName + "-" + accountName;
		String fileName = oname + "." + extension;
		return fileName;
	}

	public void clearCurrentGame() {
		deleteCurrentGame();
		appl.setMatch(null);
	}

	/**
	 * Deletes only the four option-specific files of the current options; the version and account
	 * options files remain.
	 */
	public void deleteCurrentGame() {
		GameOptions options = appl.getOptions();
		deleteFile(getFileName("model", options));
		deleteFile(getFileName("moves", options));
		deleteFile(getFileName("match", options));
		deleteFile(getFileName("result", options));
	}

	private void logMemoryInfo(String msg) {
		// A garbage collection runs first, so the logged free, max and total byte counts reflect
		// live memory.
		Runtime runtime = Runtime.getRuntime();
		runtime.gc();
		long free = runtime.freeMemory();
		long max = runtime.maxMemory();
		long total = runtime.totalMemory();
		appl.getLogger().info("Memory at " + msg + ": " + free + "/" + max + "/" + total);
	}

	private void executeSaveCurrentGame() {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				saveCurrentGame();
			}
		});
	}

	/**
	 * Saves nothing without a model or when its options are not persistent. Files are written in
	 * the order version, model, moves, result, match, options, and a null moves list, result or
	 * match deletes its file instead. An IOException from saveOptions is rethrown unchecked.
	 */
	public void saveCurrentGame() {
		logMemoryInfo("save");
		try {
			GameModel<?, ?, ?> gameModel = appl.getGameModel();
			if (gameModel == null) {
				appl.getLogger().info("no model, saving nothing.");
				return;
			}

			GameOptions options = gameModel.getGameOptions();

			if (!options.isPersistent()) {
				return;
			}
			GameStoreClient gameStoreClient = appl.getGameStoreClient();
			SoftwareVersion version = gameStoreClient.getVersion();
			saveVersion(version);
			saveModel(gameModel);
			saveMoves(options, appl.getMatchMoves());
			saveResult(options, appl.getMatchResult());
			saveMatch(options, appl.getMatch());
			// Pending options from the settings dialog win over the model's options once, then the
			// field is cleared.
			if (switchToOptions != null) {
				saveOptions(switchToOptions);
				switchToOptions = null;
			} else {
				saveOptions(options);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Overwrites the file in private mode; a write error is printed and swallowed, and the stream
	 * is closed in every case.
	 */
	void saveOptions(GameOptions gameOptions, String optionFileName) {
		System.err.println("SAVE OPTIONS " + optionFileName + ": " + gameOptions);
		ObjectOutputStream oout = null;
		try {
			FileOutputStream fout = openFileOutput(optionFileName, Context.MODE_PRIVATE);
			oout = new ObjectOutputStream(fout);
			oout.writeObject(gameOptions);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oout != null) {
				try {
					oout.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to close " + optionFileName, e);
				}
			}
		}
	}

	void saveOptions(GameOptions gameOptions) throws IOException {
		String optionFileName = getFileName("options");
		saveOptions(gameOptions, optionFileName);
	}

	private String getDefaultOptionsFile() {
		String gameName = appl.getGameName();
		return gameName + ".options";
	}

	/**
	 * Write errors are ignored; only a failed close is logged.
	 */
	void saveVersion(SoftwareVersion version) {
		String versionFileName = getFileName("version");
		ObjectOutputStream oout = null;
		try {
			FileOutputStream fout = openFileOutput(versionFileName, Context.MODE_PRIVATE);
			oout = new ObjectOutputStream(fout);
			oout.writeObject(version);
		} catch (IOException e) {
			// a failed write is ignored
		} finally {
			if (oout != null) {
				try {
					oout.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to close " + versionFileName, e);
				}
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be deserialized.
	 */
	SoftwareVersion loadVersion(String fileName) {
		try {
			FileInputStream fin = openFileInput(fileName);
			ObjectInputStream oin = new ObjectInputStream(fin);
			SoftwareVersion version = (SoftwareVersion) oin.readObject();
			return version;
		} catch (ClassNotFoundException e) {
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Returns the read options only when their class equals that of fresh default options and
	 * verify() accepts them; any failure or mismatch returns null.
	 */
	GameOptions loadOptions(String fileName) {
		try {
			System.err.println("loading options: " + fileName);
			FileInputStream fin = openFileInput(fileName);
			ObjectInputStream oin = new ObjectInputStream(fin);
			GameOptions gameOptions = (GameOptions) oin.readObject();
			GameOptions defOpts = (GameOptions) appl.getOptionManager().createDefaultOptions();
			if (gameOptions.getClass() == defOpts.getClass() && gameOptions.verify()) {
				System.err.println("LOADED OPTIONS " + fileName + ": " + gameOptions);
				return gameOptions;
			}
		} catch (ClassNotFoundException e) {
			System.err.println("loadOptions failed: " + e.getMessage());
		} catch (Exception e) {
			System.err.println("loadOptions failed 2: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Writes the same options twice, as the game-wide default and as the account options file,
	 * then makes them the application's active options and the cached default.
	 */
	public void saveDefaultOptions(GameOptions gameOptions) {
		System.err.println("SAVE DEFAULT OPTIONS: " + gameOptions);
		saveOptions(gameOptions, getDefaultOptionsFile());
		GameOptions options = gameOptions;
		saveOptions(options, getFileName("options"));
		appl.setOptions(options);
		this.defaultOptions = options;
	}

	/**
	 * Deletes only the game-wide default file; the account options file stays.
	 */
	public void clearDefaultOptions() {
		System.err.println("CLEAR DEFAULT OPTIONS");
		defaultOptions = null;
		deleteFile(getDefaultOptionsFile());
	}

	public GameOptions loadDefaultOptions() {
		return loadOptions(getDefaultOptionsFile());
	}

	/**
	 * Reads the account options, falls back to the cached default, and returns null when neither
	 * exists; the options pick which model file is read.
	 */
	public GameModel<?, ?, ?> loadCurrentModel() {
		String fileName = getFileName("options");
		System.err.println("LOADING OPTIONS FROM " + fileName);
		GameOptions gameOptions = loadOptions(fileName);
		if (gameOptions == null) {
			System.err.println("  LOADING OPTIONS FAILED, defaultOptions: " + defaultOptions);
			gameOptions = defaultOptions;
			if (gameOptions == null) {
				return null;
			}
		}
		System.err.println("Loading model with options: " + gameOptions);
		return loadModel(gameOptions);
	}

	/**
	 * Restores nothing while temporary options are set. The saved version is checked first, then
	 * the account options, and those options choose the model, moves, result and match files; any
	 * missing piece returns false, and success makes the model's options active, sets the match
	 * and resumes the runner.
	 */
	public boolean loadCurrentGame() {
		if (temporaryOptions != null)
			return false;
		logMemoryInfo("load");
		appl.setMatch(null);
		G4ALogger logger = appl.getLogger();
		Exception e;
		try {
			String versionFile = getFileName("version");
			SoftwareVersion loadVersion = loadVersion(versionFile);
			GameStoreClient gameStoreClient = appl.getGameStoreClient();
			SoftwareVersion version = gameStoreClient.getVersion();
			// A missing version file or a saved version that compareToMinor puts below the current
			// one falls back to the default options without touching the saved files.
			if (loadVersion == null || loadVersion.compareToMinor(version) < 0) {
				logger.info("version too old: %s, current: ", loadVersion, version);
				appl.setOptions(defaultOptions);
				return false;
			}

			String optionFileName = getFileName("options");
			GameOptions gameOptions = loadOptions(optionFileName);
			if (gameOptions == null) {
				logger.info("Option file not found: %s", optionFileName);
				appl.setOptions(defaultOptions);
				return false;
			}
			GameModel<?, ?, ?> model = loadModel(gameOptions);
			List<List<PlayerMove>> moveLists = loadMoves(gameOptions);

			MatchResult matchResult = loadResult(gameOptions);
			Match match = loadMatch(gameOptions);

			if (model == null || moveLists == null || matchResult == null || match == null) {
				// Logs which of the four parts are missing as booleans.
				logger.info("<PO> model: %b, moves: %b, result: %b, match: %b", model == null, moveLists == null, matchResult == null, match == null);
				return false;
			} else {
				GameOptions modelOptions = model.getGameOptions();
				appl.setOptions(modelOptions);
				logger.info("<PO> ok!");
				appl.setMatch(match);
				gameRunner.continueExistingGame(model, matchResult, moveLists);
				return true;
			}
		} catch (Exception e2) {
			e = e2;
		}
		logger.info("error loading game", e);
		e.printStackTrace();
		return false;
	}

	/**
	 * A null login name becomes an empty string so file names can still be built.
	 */
	private String getAccountName() {
		String accountName = appl.getLoginManager().getName();
		if (accountName == null) {
			accountName = "";
		}
		return accountName;
	}

	/**
	 * A null object deletes its file so stale data is not restored later. Closing the
	 * ObjectOutputStream flushes the buffered data; the file stream is closed again in finally.
	 */
	@SuppressWarnings("resource")
	private void saveGameObject(GameOptions gameOptions, Object gameObject, String extension) {
		String fileName = getFileName(extension, gameOptions);
		if (gameObject == null) {
			deleteFile(fileName);
		} else {
			FileOutputStream out = null;
			try {
				out = openFileOutput(fileName, Context.MODE_PRIVATE);
				ObjectOutputStream oo = new ObjectOutputStream(new BufferedOutputStream(out));
				oo.writeObject(gameObject);
				oo.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Failed to save " + fileName, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(LOG_TAG, "Failed to close output: " + fileName, e);
					}
				}
			}
		}
	}

	/**
	 * Returns null on any failure, logging a missing or unreadable file as a warning.
	 */
	@SuppressWarnings("resource")
	private Object loadGameObject(GameOptions gameOptions, String extension) {
		String fileName = getFileName(extension, gameOptions);
		FileInputStream fin = null;
		try {
			fin = openFileInput(fileName);
			ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(fin));
			Object gameModel = oin.readObject();
			oin.close();
			return gameModel;
		} catch (IOException e) {
			appl.getLogger().warn("Failed to load: " + fileName + ", because: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			appl.getLogger().warn("Could not load: " + fileName + ", because: " + e.getMessage());
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Failed to close input " + fileName, e);
				}
			}
		}
		return null;
	}

	private void saveModel(GameModel<?, ?, ?> gameModel) {
		saveGameObject(gameModel.getGameOptions(), gameModel, "model");
	}

	private void saveMoves(GameOptions gameOptions, List<List<PlayerMove>> moveLists) {
		saveGameObject(gameOptions, moveLists, "moves");
	}

	private void saveResult(GameOptions gameOptions, MatchResult matchResult) {
		saveGameObject(gameOptions, matchResult, "result");
	}

	private void saveMatch(GameOptions gameOptions, Match match) {
		saveGameObject(gameOptions, match, "match");
	}

	private GameModel<?, ?, ?> loadModel(GameOptions gameOptions) {
		return (GameModel<?, ?, ?>) loadGameObject(gameOptions, "model");
	}

	private MatchResult loadResult(GameOptions gameOptions) {
		return (MatchResult) loadGameObject(gameOptions, "result");
	}

	@SuppressWarnings("unchecked")
	private List<List<PlayerMove>> loadMoves(GameOptions gameOptions) {
		List<List<PlayerMove>> moveLists = (List<List<PlayerMove>>) loadGameObject(gameOptions, "moves");
		if (moveLists == null || moveLists.size() == 0 || !(moveLists.get(0) instanceof List)) {
			moveLists = new ArrayList<List<PlayerMove>>();
		}
		return moveLists;
	}

	private Match loadMatch(GameOptions gameOptions) {
		return (Match) loadGameObject(gameOptions, "match");
	}

	/**
	 * Copies the user's entries from the current rating manager into the rating diff manager; both
	 * branches of downloadNextMatch call it before the match result is processed.
	 */
	public void makeRatingDiffSnapshot() {
		GameStoreClient gameStoreClient = appl.getGameStoreClient();
		RatingManager currentRatingManager = gameStoreClient.getCurrentRatingManager();
		Principal principal = appl.getLoginManager().getPrincipal();
		appl.getRatingDiffManager().copyUser(currentRatingManager, (PrincipalImpl) principal);
	}

	/**
	 * Online, a LoadMatchTask receives the previous result and seed, if any, with the forfeit
	 * flag. Offline, the previous result is applied to ratings locally, and a new match is built
	 * at once and passed to loadMatchSucceeded.
	 */
	public void downloadNextMatch() {
		G4ALogger logger = appl.getLogger();
		logger.info("<PO> downloadNextMatch");
		if (appl.getLoginManager().isLoggedIn()) {
			logger.info("<PO> online");
			GameOptions options = appl.getOptions();
			loadMatchTask = new LoadMatchTask(this);
			Match prevMatch = appl.getMatch();
			MatchResult matchResult = null;
			GameSeed matchSeed = null;
			if (prevMatch != null) {
				matchResult = appl.getMatchResult();
				matchSeed = prevMatch.getSeed();
			}

			makeRatingDiffSnapshot();
			loadMatchTask.start(options.getVariantId(), options.getSeatCount(), matchResult, matchSeed, forfeit);
			forfeit = false;
		} else {
			logger.info("<PO> offline");
			long variantId = appl.getOptions().getVariantId();
			MatchResult matchResult = appl.getMatchResult();
			logger.info("<PO> matchResult: " + matchResult);
			Match prevMatch = appl.getMatch();
			// Ratings are updated only once per match: the result must be set and completedAt
			// still null, and stamping completedAt and saving keeps the next call from processing
			// it again.
			if (prevMatch != null && matchResult.getMatchResult() != null && matchResult.getCompletedAt() == null) {
				logger.info("<PO> processing matchResult");
				makeRatingDiffSnapshot();
				appl.getGameStoreClient().getCurrentRatingManager()
					.processMatchResult(variantId, appl.getLoginManager().getPrincipal(), matchResult, prevMatch.getResults());
				matchResult.setCompletedAt(new Date());
				saveCurrentGame();
			}

			GameOptions options = appl.getOptions();
			if (temporaryOptions != null) {
				options = temporaryOptions;
			}

			GameSeed gameSeed = new GameSeed(options.getSeatCount());
			logger.info("<PO> creating new match: " + options);
			// Offline matches get id -1 and a fresh seed for the options' seat count, taken from
			// temporary options when set.
			Match match = new Match(-1, options.getVariantId(), appl.getSoftwareVersion(), gameSeed);
			logger.info("<PO> loadMatchSucceeded: " + match);
			loadMatchSucceeded(match, false);
		}
	}

	/**
	 * Button 0 retries the download and any other button goes offline. Error codes starting with
	 * "g4a_" are looked up as string resources, except "g4a_oldClientVersion", which goes to
	 * LoginTask.showError with the same listener; a null code shows "unknown". The dialog cannot
	 * be cancelled.
	 */
	public void loadMatchFailed(String errorCode) {
		DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					downloadNextMatch();
				else
					playOffline();
			}
		};

		this.loadMatchTask = null;

		Resources resources = getResources();
		String msg = errorCode;
		if (msg == null) {
			msg = "unknown";
		} else if (msg.startsWith("g4a_")) {
			if (msg.equals("g4a_oldClientVersion")) {
				LoginTask.showError(this, R.string.g4a_loadMatchErrorTitle, msg, o);
				return;
			} else {
				ResourceLoader resourceLoader = new ResourceLoader(this);
				msg = resourceLoader.getString(msg);
			}
		}

		FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 2);
		dialog.setTitle(R.string.g4a_loadMatchErrorTitle);
		dialog.setMessage(resources.getString(R.string.g4a_loadMatchErrorMsg, msg));
		dialog.setButtonText(0, R.string.g4a_loadMatchErrorRetry);
		dialog.setButtonText(1, R.string.g4a_loadMatchErrorOffline);
		dialog.setOnClickListener(o);
		dialog.setCancelable(false);
		dialog.show();
	}

	void playOffline() {
		fsm.event(PlayEvent.GO_OFFLINE);
	}

	/**
	 * Without a previous match the new one starts at once, after the rating dialog when opponents
	 * differ. With a previous match that has a result, the end-of-match dialog comes first, and
	 * its dismissal either restarts from options with RESTART or goes through startNextMatch.
	 */
	public void loadMatchSucceeded(final Match match, final boolean differentOpponents) {
		this.loadMatchTask = null;
		Match prevMatch = appl.getMatch();

		final G4ALogger log = appl.getLogger();

		if (prevMatch == null) {
			if (differentOpponents) {
				showRatingDialog();
			}
			log.info("<PO> prevMatch == null, starting next match");
			startNextMatch(match);
		} else {
			if (gameRunner.getMatchResult().getMatchResult() != null) {
				FenreNexDialog dialog1 = createEndMatchDialog();
				dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (appl.alwaysShowOptions()) {
							appl.setMatch(match);
							gameRunner.startNewGame(appl.getOptions(), match.getMatchId(), match.getSeed());
							saveCurrentGame();
							fsm.event(PlayEvent.RESTART);
						} else {
							startNextMatch(match);
						}
					}
				});

				log.info("<PO> showing EndMatchDialog");
				dialog1.show();
			}
		}

	}

	private FenreNexDialog createEndMatchDialog() {
		Principal principal = appl.getLoginManager().getPrincipal();
		long variantId = appl.getOptions().getVariantId();
		GameStoreClient gameStoreClient = appl.getGameStoreClient();
		RatingManager currentRatingManager = gameStoreClient.getCurrentRatingManager();
		Match match = appl.getMatch();
		FenreNexDialog dialog = new EndMatchDialog(this, (PrincipalImpl) principal, variantId, currentRatingManager, appl.getRatingDiffManager(), gameRunner.getMatchResult(), match);
		return dialog;
	}

	/**
	 * The runnable sets the match, starts a game with the application's options and the match
	 * seed, saves, and sends MATCH_LOADED with DOWNLOADING_MATCH. When promotion is due, the game
	 * starts on whichever button is pressed; button 0 then opens the app details and records
	 * PROMO_DONE, button 1 PROMO_LATER, and any other PROMO_NEVER.
	 */
	void startNextMatch(final Match match) {
		final G4ALogger log = appl.getLogger();
		log.info("<PO> startNextMatch: " + match);

		Runnable startNextMatch = new Runnable() {

			@Override
			public void run() {
				log.info("<PO> before setMatch");
				appl.setMatch(match);
				log.info("<PO> before startNewGame");
				gameRunner.startNewGame(appl.getOptions(), match.getMatchId(), match.getSeed());
				log.info("<PO> before saveCurrentGame");
				saveCurrentGame();
				log.info("<PO> before event MATCH_LOADED");
				fsm.event(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED);
			}
		};

		if (FenreNexConfig.shouldPromoteApp(appl)) {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 3);
			dialog.setTitle(R.string.g4a_promoteAppTitle);
			dialog.setMessage(R.string.g4a_promoteAppMessage);
			dialog.setButtonText(0, R.string.g4a_promoteAppNow);
			dialog.setButtonText(1, R.string.g4a_promoteAppLater);
			dialog.setButtonText(2, R.string.g4a_promoteAppNever);
			dialog.setCancelable(false);
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startNextMatch.run();
					if (which == 0) {
						FenreNexConfig.showAppDetails(GamePlayActivity.this);
						FenreNexConfig.setPromotionState(appl, FenreNexConfig.PROMO_DONE);
					} else if (which == 1) {
						FenreNexConfig.setPromotionState(appl, FenreNexConfig.PROMO_LATER);
					} else {
						FenreNexConfig.setPromotionState(appl, FenreNexConfig.PROMO_NEVER);
					}
				}
			});
			dialog.show();
		} else {
			startNextMatch.run();
		}

	}

	@SuppressWarnings("deprecation")
	public void showOnline(boolean online) {
		// The account button exists only when online play is included.
		if (accountButton != null) {
			int res = online ? R.drawable.g4a_button_connected : R.drawable.g4a_button_disconnected;
			accountButton.setBackgroundResource(res);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Queued crash reports are checked on every start.
		crashHandler.checkQueuedReports();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Any playing track is released first; a resId of 0 or less leaves no music playing. The new
	 * track loops, and its volume is set before start.
	 */
	public void startSoundTrack(int resId) {
		if (soundTrackPlayer != null)
			stopSoundTrack();
		if (resId > 0) {
			soundTrackPlayer = MediaPlayer.create(this.getApplicationContext(), resId);
			soundTrackPlayer.setLooping(true);
			updateSoundTrackVolume();
			soundTrackPlayer.start();
		}
	}

	private void updateSoundTrackVolume() {
		if (soundTrackPlayer != null) {
			int volume = appl.getPreferences().getMusicVolume();
			// The volume preference is a percentage: 75 becomes 0.75 on both channels.
			soundTrackPlayer.setVolume(volume * 0.01f, volume * 0.01f);
		}
	}

	public void stopSoundTrack() {
		if (soundTrackPlayer != null) {
			soundTrackPlayer.stop();
			soundTrackPlayer.release();
			soundTrackPlayer = null;
		}
	}

	private void pauseSoundTrack() {
		if (soundTrackPlayer != null)
			soundTrackPlayer.pause();
	}

	private void resumeSoundTrack() {
		if (soundTrackPlayer != null)
			soundTrackPlayer.start();
	}

	private void preferencesChanged() {
		updateSoundTrackVolume();
	}

	/**
	 * Consumes every trackball event so none reaches default handling.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				return true;
		}
		return true;
	}

	private void executeMove(LocalGameRunner gameRunner, Move move) {
		gameRunner.getPlayerController(0).getControllerContext().submitMove(move);
	}

	/**
	 * Buying "ad_removal" hides the ad strip immediately.
	 */
	public void setBought(String product) {
		appl.setBought(product);
		if (product.equals("ad_removal")) {
			removeAdView();
		}
	}

	/**
	 * A single ShopDialog is reused and its items refreshed before each show.
	 */
	@Override
	public void showShopDialog() {
		if (shopManager.isShopEnabled()) {
			if (shopDialog == null) {
				shopDialog = new ShopDialog(this);
			}
			shopDialog.updateItems();
			shopDialog.show();
		}
	}

	public void startBuy(String product) {
		shopManager.startBuy(product);
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Shown only while the activity is active.
	 */
	public void showShopError() {
		if (active) {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(this, 1);
			dialog.setTitle(R.string.g4a_shopDialogErrorTitle);
			dialog.setMessage(R.string.g4a_shopDialogErrorMessage);
			dialog.setButtonText(0, R.string.g4a_closeButton);
			dialog.show();
		}
	}

	@Override
	public void updateShop() {
		super.updateShop();
		if (shopDialog != null && shopDialog.isShowing()) {
			shopDialog.updateItems();
		}
	}

	public void restoreShopTransactions() {
		shopManager.queryPurchases();
	}

	/**
	 * Refreshes the shop and closes an open menu unless the activity is finishing; for
	 * "ad_removal" a state above 0 hides the ad strip.
	 */
	public void purchaseStateChange(String product, int state, String orderId) {
		updateShop();

		if (menuShown && !isFinishing()) {
			closeUserMenu();
		}
		if (product.equals("ad_removal")) {
			if (state > 0)
				removeAdView();
		}
	}

	public void enableMenuBar() {
		menuOverlay.setVisibility(View.VISIBLE);
		if (FenreNexConfig.showBanners(this)) {
			adOverlay.setVisibility(View.VISIBLE);
		}
	}

	public void disableMenuBar() {
		menuOverlay.setVisibility(View.INVISIBLE);
		adOverlay.setVisibility(View.INVISIBLE);
	}

	/**
	 * When back restarts the game, RESTART is sent only in PLAYING and the press is swallowed in
	 * other states; otherwise the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		if (appl.useBackToRestart()) {
			if (fsm.isInState(PlayState.PLAYING)) {
				fsm.event(PlayEvent.RESTART);
			}
		} else
			super.onBackPressed();
	}

	public void gplusSignIn() {
	}

}
