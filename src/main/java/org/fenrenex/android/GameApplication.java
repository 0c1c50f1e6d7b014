/*
 * Serves as the base Android application for a card game: it builds the game's configuration and
 * factories at startup, sets up logging, ads, the game store client with offline ratings, and
 * keeps the current game runner, match, options and purchases for the activities to share.
 * Subclasses supply the configuration, robot names, variant class, viewer factory and end-game
 * panel, and may override the many feature flags that default to fixed values. The constructor
 * installs the logger, then onCreate creates the config before the ad dispenser and store client,
 * because both read the game descriptor from it. setGameRunner must come after onCreate, since it
 * uses the login manager and the ad dispenser. Purchases are held both in an in-memory set and in
 * the "fenrenex" shared preferences under per-device hashed keys.
 */
package org.fenrenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.multidex.MultiDexApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.UUID;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdDispenser;
import org.fenrenex.android.ad.AdFormat;
import org.fenrenex.android.ad.AdMobInterstitial;
import org.fenrenex.android.ad.BlankNetworkInterface;
import org.fenrenex.android.ad.DummyAdNetworkInterface;
import org.fenrenex.android.ad.FacebookInterstitial;
import org.fenrenex.android.ad.HouseAdInterface;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.billing.G4AProduct;
import org.fenrenex.android.option.AndroidOptionsEditor;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.play.HintVisualizer;
import org.fenrenex.android.rating.EndGameDialog;
import org.fenrenex.android.report.CrashExceptionHandler;
import org.fenrenex.android.report.ReportManager;
import org.fenrenex.android.test.DroidScenario;
import org.fenrenex.android.test.DroidScenarioRunner;
import org.fenrenex.android.util.AndroidExecutor;
import org.fenrenex.android.util.AndroidPreferenceStore;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.view.AndroidGuiComponent;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameVariant;
import org.fenrenex.game.config.GameConfig;
import org.fenrenex.game.controller.client.ControllerFactory;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveHandler;
import org.fenrenex.game.move.MoveListSerializer;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.ListOptionEditor;
import org.fenrenex.game.option.OptionEditor;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.option.RobotOptions;
import org.fenrenex.game.option.RobotOptionsImpl;
import org.fenrenex.game.option.UnsupportedOptionCombination;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.MatchCount;
import org.fenrenex.game.rating.RatingCalculator;
import org.fenrenex.game.robot.Robot;
import org.fenrenex.game.robot.RobotDescriptor;
import org.fenrenex.game.robot.RobotRegister;
import org.fenrenex.game.viewer.ViewerFactory;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.InMemoryRatingManager;
import org.fenrenex.gamestore.client.LoginManager;
import org.fenrenex.gamestore.client.OnDiskRatingManager;
import org.fenrenex.logging.BufferHandler;
import org.fenrenex.logging.DefaultFormatter;
import org.fenrenex.logging.G4ALogger;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.MultiplexingLogHandler;
import org.fenrenex.logging.PrintStreamLogHandler;
import org.fenrenex.login.authentication.GameRoles;
import org.fenrenex.login.authentication.Principal;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;

public abstract class GameApplication extends MultiDexApplication {

    public static final String PRODUCT_HINT = "hint";
    public static final String PRODUCT_AD_REMOVAL = "ad_removal";
    public static final String PRODUCT_TIME_MACHINE = "time_machine";

    /**
     * Name of the private shared-preferences file that backs the game store client's preference
     * store and also holds the generated device id.
     */
    private static final String PREFS = "login-prefs";
    private static final String PREFS_DEVICE_ID = "device-id";

    private GameConfig config;

    /**
     * Lazily filled cache for getTranslatedRobotNames. Once it is set it is never rebuilt, so a
     * locale change after the first call is not picked up.
     */
    private String[] translatedRobotNames;

    private DroidScenarioRunner scenarioRunner;

    private OptionManager optionManager;

    private RobotOptions robotOptions;

    private final G4ALogger logger = G4ALogger.getLogger("G4A");

    private final BufferHandler logBuffer;

    private final GamePreferences preferences;

    private GameStoreClient gameStoreClient;

    private ReportManager reportManager;

    private AdDispenser adDispenser;

    /**
     * In-memory rating manager seeded from the on-disk offline ratings in initGameStoreClient.
     */
    private InMemoryRatingManager ratingDiffManager;

    private LocalGameRunner gameRunner;

    private GameFactory<?, ?> gameFactory;

    private ControllerFactory humanControllerFactory;

    private Match match;

    private GameOptions options;

    private G4AProduct timeMachineProduct;

    private G4AProduct hintProduct;

    private G4AProduct adRemovalProduct;

    private List<G4AProduct> products;

    /**
     * In-memory record of purchases made during this process. isBought checks the preferences
     * first and falls back to this set.
     */
    private final Set<String> boughtProducts;

    private SoftwareVersion softwareVersion;

    /* Game configuration */

    public abstract GameConfig createConfig();

    /**
     * Null means no game-specific typeface. Subclasses override this to supply one.
     */
    public Typeface getDefaultTypeface() {
        return null;
    }

    /**
     * Returns -1 when the game has no sound track. Subclasses return a resource id instead.
     */
    public int getSoundTrack() {
        return -1;
    }

    /**
     * Delay in milliseconds, 3000 by default.
     */
    public int getEndGameCloseDelay() {
        return 3000;
    }

    /**
     * Does the game use the BACK button to return to the menu and replay the game?
     */
    public boolean useBackToRestart() {
        return false;
    }


    /**
     * Should ads be shown?
     */
    public boolean showBanners() {
        return true;
    }

    /**
     * Is the RESET button shown?
     */
    public boolean showResetButton() {
        return true;
    }

    /**
     * Is it possible to replay a previous match move-by-move?
     */
    public boolean isReplaySupported() {
        return true;
    }

    public boolean includeOnline() {
        return FenreNexConfig.includeOnline();
    }

    public boolean isAdMobSupported() {
        return false;
    }

    protected boolean captureModels() {
        return true;
    }

    public abstract String[] getRobotNames();

    public abstract Class<? extends Enum<?>> getVariantClass();

    public abstract ViewerFactory<?> createViewerFactory(FenreNexActivity activity, ThrottledExecutor executor);

    public abstract AndroidGuiComponent createEndGamePanel(FenreNexActivity activity);

    public String getPublicKey() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns {width + height, height} of the dispenser's banner format. For example, a format 320
     * wide and 50 high gives {370, 50}. It relies on onCreate having already built the ad
     * dispenser.
     */
    public int[] getBannerSize() {
        int[] result = new int[2];

        AdFormat format = getAdDispenser().getBannerFormat();

        int height = format.getHeight();
        int width = format.getWidth();

        result[1] = height;
        result[0] = width + height;

        return result;
    }

    public String getOptionDescription(GameOptions options) {
        return null;
    }

    public boolean isSocialEnabled() {
        return false;
    }

    /** Should the options always be shown? */
    public boolean alwaysShowOptions() {
        return false;
    }

    /** Should the match report be sent automatically? */
    public boolean autoSendMatchReport() {
        return false;
    }

    /** Clear log after every single error. */
    public boolean clearOnEveryCrash() {
        return true;
    }

    /** Only show menu when a game is in progress? */
    public boolean onlyShowMenuInGame() {
        return false;
    }

    public boolean interfaceSettingsOnly() {
        return false;
    }

    /**
     * Runs before onCreate, so logging is available to everything created later.
     */
    public GameApplication() {
        // install our central logger
        G4ALogger.setCentralLogger(logger);

        // Every log record goes into this in-memory buffer, which getLogBuffer exposes.
        this.logBuffer = new BufferHandler(1000, new DefaultFormatter());

        // Develop builds multiplex each record to the buffer and also print it to System.err.
        // Other builds write only to the buffer.
        if (FenreNexConfig.isDevelop()) {
            MultiplexingLogHandler handler = new MultiplexingLogHandler();
            handler.addHandler(logBuffer);
            handler.addHandler(new PrintStreamLogHandler(System.err, new DefaultFormatter(), true));
            logger.setHandler(handler);
        }
        else {
            logger.setHandler(logBuffer);
        }

        // DEBUG level means nothing is filtered out by the logger itself.
        logger.setLevel(LogLevel.DEBUG);
        preferences = new GamePreferences();

        boughtProducts = new HashSet<String>();
    }

    public G4ALogger getLogger() {
        return logger;
    }

    public BufferHandler getLogBuffer() {
        return logBuffer;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // A version name that SoftwareVersion cannot parse aborts startup with an unchecked
            // exception.
            softwareVersion = new SoftwareVersion(CrashExceptionHandler.getVersionName(this));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // The config must exist before initAdDispenser (which reads the game name from it) and
        // initGameStoreClient (which reads the game descriptor).
        config = createConfig();

        gameFactory = config.createGameFactory();

        humanControllerFactory = config.createHumanControllerFactory();

        // create the option manager ...
        optionManager = config.createOptionManager();

        // and the robot options ...
        robotOptions = new RobotOptionsImpl();

        // default option
        preferences.setDefaultCardSize(1);
        // The default card size is set before load is called.
        preferences.load(this);

        // set up ad dispenser
        adDispenser = initAdDispenser();

        // initialize the game store client
        initGameStoreClient();

        // initialize analytics
        Analytics.initialize(this);
    }

    /**
     * Builds the offline rating stack and the store client. Calculators are registered on the disk
     * manager before load, then the offline principal's ratings are copied into ratingDiffManager.
     * The disk manager itself is handed to the client.
     */
    public void initGameStoreClient() {
        AndroidPreferenceStore prefs = new AndroidPreferenceStore(getSharedPreferences(PREFS, Context.MODE_PRIVATE));

        File ratingDiffFile = new File(getFilesDir(), "offline-ratings.dat");

        // Subclasses decide through ignoreReset whether the disk manager ignores resets; the
        // default is true.
        boolean ignoreReset = ignoreReset();

        OnDiskRatingManager diskRatingManager = new OnDiskRatingManager(ratingDiffFile, ignoreReset);

        ratingDiffManager = new InMemoryRatingManager(true);

        for (RatingCalculator ratingCalculator : createOfflineRatingCalculators()) {
            diskRatingManager.registerRatingCalculator(ratingCalculator);
        }

        // Loading happens only after every calculator from createOfflineRatingCalculators has been
        // registered.
        diskRatingManager.load();

        // copy the offline ratings (from disk) into the in-memory manager
        ratingDiffManager.copyUser(diskRatingManager, LoginManager.OFFLINE_PRINCIPAL);

        try {
            String appVersion = CrashExceptionHandler.getVersionName(this);
            SoftwareVersion version = new SoftwareVersion(appVersion);
            // The device id is a UUID that persists across launches; see readDeviceId.
            String deviceId = readDeviceId();
            gameStoreClient = new GameStoreClient("https://cloud.cardstudio.example/games",
                    version, config.getGameDescriptor(), deviceId, prefs, diskRatingManager);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /** Should the on-disk rating manager ignore resets? */
    protected boolean ignoreReset() {
        return true;
    }

    /**
     * Returns a random UUID created on first use and saved under PREFS_DEVICE_ID. Every later call
     * reads back the same value. It is synchronized so two first calls cannot create different
     * ids. A stored string that is not a valid UUID makes UUID.fromString throw.
     */
    private synchronized String readDeviceId() {
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceIdStr = prefs.getString(PREFS_DEVICE_ID, null);
        UUID deviceId;
        if (deviceIdStr != null) {
            deviceId = UUID.fromString(deviceIdStr);
        } else {
            deviceId = UUID.randomUUID();
            prefs.edit().putString(PREFS_DEVICE_ID, deviceId.toString()).apply();
        }
        return deviceId.toString();
    }

    /**
     * For each variant of the game descriptor this adds a MatchCount built with 999 and then the
     * config's offline calculators for that variant (flag false). With two variants, the list
     * holds two MatchCount entries, each followed by its variant's calculators.
     */
    public List<RatingCalculator> createOfflineRatingCalculators() {
        List<RatingCalculator> result = new ArrayList<RatingCalculator>();

        for (GameVariant variant : config.getGameDescriptor().getVariants()) {
            result.add(new MatchCount(variant, 999));

            result.addAll(config.createRatingCalculators(variant, false));
        }

        return result;
    }

    public InMemoryRatingManager getRatingDiffManager() {
        return ratingDiffManager;
    }

    public String getVersion() {
        return CrashExceptionHandler.getVersionName(this);
    }

    public SoftwareVersion getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Returns the package's versionCode, or 0 if the lookup fails for any reason.
     */
    public int getVersionNumber() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Chooses a banner size from the screen size in dp, builds the ad-control URL, seeds default
     * preferences, and registers the banner and interstitial networks before starting the control
     * download. It assigns the field and also returns it.
     */
    private AdDispenser initAdDispenser() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int screenHeightDP = (int) (metrics.heightPixels / metrics.density);
        // Width is cast to int before the multiplication, then scaled by 2/3 with integer
        // division. For example, 1080 px at density 2.625 gives 411 dp, and 411*2/3 gives 274.
        int screenWidthDP = (int) (metrics.widthPixels / metrics.density) * 2/3;

        AdFormat adFormat;

        // SMALL applies when the usable width is under 468 dp or an eighth of the height is under
        // 60 dp. MEDIUM needs at least 468 and 60; LARGE needs at least 728 and 90. The 274-dp
        // width from the example above gives SMALL.
        if (screenWidthDP < 468 || screenHeightDP / 8 < 60) {
            adFormat = AdFormat.SMALL;
        }
        else if (screenWidthDP < 728 || screenHeightDP / 8 < 90) {
            adFormat = AdFormat.MEDIUM;
        }
        else {
            adFormat = AdFormat.LARGE;
        }

        // The query string carries the game name, version name and code, platform, API level,
        // URL-encoded device brand, and the chosen banner format.
        StringBuilder adControl =
                new StringBuilder("https://cloud.cardstudio.example/doc/ad-control?game=");
        adControl.append(getGameName());
        adControl.append("&version=");
        adControl.append(getVersion());
        adControl.append("&versionNumber=");
        adControl.append(getVersionNumber());
        adControl.append("&platform=");
        adControl.append(FenreNexConfig.getPlatform());
        adControl.append("&android=");
        adControl.append(FenreNexConfig.API_LEVEL);
        try {
            adControl.append("&brand=");
            adControl.append(URLEncoder.encode(
                    Build.BRAND, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            adControl.append("&brand=unknown");
        }
        adControl.append("&bannerFormat=");
        adControl.append(adFormat.name());

        SharedPreferences prefs = getSharedPreferences("ads", 0);

        // On first run the "ads" preferences are seeded with a single "blank" network at weight
        // 100 and the hardcoded (empty) publisher id, so the dispenser has a configuration before
        // any control download arrives. Existing values are never overwritten.
        String ratingString = prefs.getString("networks", null);
        if (ratingString == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("networks", "blank");
            editor.putString("blank.weight", "100");
            editor.putString("blank.id", "hardcoded");
            editor.commit();
        }

        getPackageName();

        // The dispenser reads the same "ads" preferences seeded above. It gets a dummy network
        // interface with "dummy-id" as its default.
        adDispenser =
                new AdDispenser(adControl.toString(), getSharedPreferences("ads", 0), getGameName(),
                        FenreNexConfig.getPlatform(), adFormat, new DummyAdNetworkInterface(), "dummy-id");

        // These banner networks are registered under the names "blank" and "house" through
        // "house4", so the seeded "blank" entry matches a registered network.
        adDispenser.registerAdNetwork(new BlankNetworkInterface());

        adDispenser.registerAdNetwork(new HouseAdInterface("house"));
        adDispenser.registerAdNetwork(new HouseAdInterface("house2"));
        adDispenser.registerAdNetwork(new HouseAdInterface("house3"));
        adDispenser.registerAdNetwork(new HouseAdInterface("house4"));

        adDispenser.registerInterstitialAdNetwork(new AdMobInterstitial("admob-inter"));
        adDispenser.registerInterstitialAdNetwork(new AdMobInterstitial("admob-inter2"));
        adDispenser.registerInterstitialAdNetwork(new FacebookInterstitial("facebook-inter"));
        adDispenser.registerInterstitialAdNetwork(new FacebookInterstitial("facebook-inter2"));

        // The download starts only after every network has been registered.
        adDispenser.startDownloadControls();

        return adDispenser;
    }

    /**
     * Returns true only when the package holds READ_PHONE_STATE.
     */
    public boolean isReadPhoneStateEnabled() {
        PackageManager pm = getPackageManager();
        int androidPermission = pm.checkPermission("android.permission.READ_PHONE_STATE", getPackageName());
        return androidPermission == PackageManager.PERMISSION_GRANTED;
    }

    public AdDispenser getAdDispenser() {
        return adDispenser;
    }

    /**
     * Changes the store client's base URL. It needs initGameStoreClient to have run.
     */
    public void changeUrl(String url) {
        gameStoreClient.setBaseUrl(url);
    }

    public void initScenarioRunner(FenreNexActivity activity, AndroidExecutor executor,
                                   String scenarioList, boolean demo) {
        scenarioRunner = new DroidScenarioRunner(activity, executor, scenarioList, demo);
    }

    public DroidScenarioRunner getScenarioRunner() {
        return scenarioRunner;
    }

    public GamePreferences getPreferences() {
        return preferences;
    }

    public GameStoreClient getGameStoreClient() {
        return gameStoreClient;
    }

    public LoginManager getLoginManager() {
        return gameStoreClient.getLoginManager();
    }

    /**
     * Requires onCreate to have run, because it uses the login manager and the ad dispenser. The
     * runner's executor must be a ThrottledExecutor, or the cast throws. A new ReportManager
     * replaces the old one each time a runner is set, and the ad dispenser switches to the same
     * executor.
     */
    public void setGameRunner(LocalGameRunner gameRunner) {
        this.gameRunner = gameRunner;
        ThrottledExecutor executor = (ThrottledExecutor) gameRunner.getExecutor();
        reportManager = new ReportManager(getLoginManager(), gameRunner, executor, captureModels());

        adDispenser.setExecutor(executor);
    }

    public LocalGameRunner getGameRunner() {
        return gameRunner;
    }

    public List<List<PlayerMove>> getMatchMoves() {
        return gameRunner.getMatchMoves();
    }

    public MatchResult getMatchResult() {
        return gameRunner.getMatchResult();
    }

    /**
     * Returns null, with a message on System.err, when no runner has been set yet.
     */
    public GameModel<?, ?, ?> getGameModel() {
        if(gameRunner == null) {
            System.err.println("<PO> gameRunner == null!");
            return null;
        }
        return gameRunner.getModel();
    }

    public RobotOptions getRobotOptions() {
        return robotOptions;
    }

    public GameFactory<?, ?> getGameFactory() {
        return gameFactory;
    }

    public ControllerFactory getHumanControllerFactory() {
        return humanControllerFactory;
    }

    public RobotRegister<?> createRobotRegister() {
        return config.createRobotRegister();
    }

    public MoveListSerializer createMoveListSerializer() {
        return config.createMoveListSerializer();
    }

    public OptionManager getOptionManager() {
        return optionManager;
    }

    /**
     * Returns false when no one is logged in.
     */
    public boolean isTester() {
        Principal principal = getLoginManager().getPrincipal();

        return principal != null && principal.isUserInRole(GameRoles.TESTER);
    }

    public boolean isDeveloper() {
        Principal principal = getLoginManager().getPrincipal();

        return principal != null && principal.isUserInRole(GameRoles.DEVELOPER);
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    /**
     * Each name is looked up as the string resource "g4a_robot" + name in this package. For
     * example, "Easy" becomes "g4a_robotEasy". If no resource is found, or the name is null or
     * empty, the entry keeps the raw name. It is synchronized so the cache is filled once.
     */
    public synchronized String[] getTranslatedRobotNames() {
        if (translatedRobotNames != null) return translatedRobotNames;

        String[] robotNames = getRobotNames();

        translatedRobotNames = new String[robotNames.length];

        String packagename = getPackageName();

        Resources resources = getResources();

        for (int idx = 0; idx < robotNames.length; idx++) {
            String robotName = robotNames[idx];

            translatedRobotNames[idx] = robotName;

            if (robotName == null || robotName.equals("")) continue;

            try {
                String robotId = "g4a_robot" + robotName;

                // getIdentifier returns 0 when no resource has that name, so only positive ids are
                // used.
                int id = resources.getIdentifier(robotId, "string", packagename);
                if (id > 0) {
                    translatedRobotNames[idx] = resources.getString(id);
                } else {
                    System.err.println("no robot name translation found for " + robotName);
                }
            } catch (MissingResourceException ex) {
                logger.info("no robot name translations");
            }
        }

        return translatedRobotNames;
    }

    public String getTranslatedRobotName(int index) {
        return getTranslatedRobotNames()[index];
    }

    /**
     * Index 0 is the human player and gets the fixed player string. Any other index maps to the
     * robot name at the same position, so entry 0 of the robot names is never used here.
     */
    public String getPlayerName(int index) {
        if (index == 0) {
            return getResources().getString(R.string.g4a_player);
        }
        else {
            return getTranslatedRobotName(index);
        }
    }

    public FenreNexDialog showSplashDialog(FenreNexActivity activity) {
        return null;
    }

    /**
     * The game index comes from the current model's stage counter. It needs a runner with a model,
     * and it passes the stored match as it stands.
     */
    public FenreNexDialog createEndGameDialog(FenreNexActivity activity, boolean embeddedPlay) {
        GameApplication gameApplication = activity.getGameApplication();
        int gameIdx = gameApplication.getGameModel().getPublicModel().getStageCounter().getGame();
        MatchResult matchResult = gameApplication.getGameRunner().getMatchResult();
        FenreNexDialog endGame = new EndGameDialog(activity, matchResult, match, gameIdx, embeddedPlay);
        return endGame;
    }

    /**
     * Each call creates a fresh config and robot register. It asks for the default robot for the
     * model's options and builds that robot as a viewer for seat 0 with player 0's info.
     */
    public Robot getHintRobot(GameModel gameModel, int index) {

        RobotRegister<?> robotRegister = createConfig().createRobotRegister();

        GameOptions options = (GameOptions) gameModel.getGameOptions();

        String robotName = robotRegister.getDefaultRobot(options);

        RobotDescriptor hintRobotDescriptor = new RobotDescriptor(robotName);
        ViewerFactory robotViewerFactory = (ViewerFactory)
                robotRegister.getFactory(hintRobotDescriptor);

        Robot robot = (Robot)robotViewerFactory.createViewer(gameModel, 0,
                gameModel.getPublicModel().getTableModel().getPlayerInfo(0));

        return robot;
    }

    /**
     * Submits the move through player 0's controller context on the current runner.
     */
    protected void executeMove(Move move) {
        getGameRunner().getPlayerController(0).getControllerContext().submitMove(move);
    }

    /**
     * Constructs the test scenarios.
     */
    public List<DroidScenario> createTestScenarios() {
        return Collections.emptyList();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Asks a fresh hint robot for seat 0 to choose a move on the current model.
     */
    public Move getRobotMoveForPlayer() {
        Robot robot = getHintRobot(getGameModel(), 0);
        Move move = robot.getMove();

        return move;
    }

    public HintVisualizer createHintVisualizer(Context context, GameViewer gameViewer, Move move) {
        return null;
    }

    public MoveHandler createScenarioActuator() {
        return null;
    }

    public AndroidOptionsEditor.Translator createOptionTranslator() {
        return null;
    }

    /**
     * The list holds ad removal first, then time machine, then hint, all built with false as the
     * last argument. Subclasses can override createProductAdRemoval to change the first entry.
     */
    public List<G4AProduct> createProductList() {
        List<G4AProduct> result = new ArrayList<G4AProduct>();

        Resources resources = getResources();
        Drawable image;

        result.add(createProductAdRemoval());

        // add some standard products
        image = resources.getDrawable(R.drawable.g4a_time_machine_down);
        result.add(new G4AProduct(PRODUCT_TIME_MACHINE,
                resources.getString(R.string.g4a_product_time_machine),
                resources.getString(R.string.g4a_product_time_machine_description),
                image, false));

        image = resources.getDrawable(R.drawable.g4a_hint_down);
        result.add(new G4AProduct(PRODUCT_HINT,
                resources.getString(R.string.g4a_product_hint),
                resources.getString(R.string.g4a_product_hint_description),
                image, false));

        return result;
    }

    protected G4AProduct createProductAdRemoval() {
        Resources resources = getResources();
        Drawable image;
        image = resources.getDrawable(R.drawable.g4a_ad_removal);
        G4AProduct adRemovalProduct = new G4AProduct(PRODUCT_AD_REMOVAL,
                resources.getString(R.string.g4a_product_ad_removal),
                resources.getString(R.string.g4a_product_ad_removal_description),
                image, false);
        return adRemovalProduct;
    }

    public String getGameName() {
        return config.getGameDescriptor().getGameName();
    }

    /**
     * The options are created from the option manager's defaults on first access. A later
     * setOptions(null) brings back fresh defaults on the next call.
     */
    public GameOptions getOptions() {
        if (options == null) {
            options = (GameOptions) optionManager.createDefaultOptions();
        }
        return options;
    }

    public void setOptions(GameOptions options) {
        this.options = options;
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    /**
     * Help is shown while the login manager's play count is 2 or less, that is, for the first
     * three counts 0, 1 and 2.
     */
    public boolean shouldShowGameHelp() {
        return getLoginManager().getPlayCount() <= 2;
    }

    /**
     * With two teams the outcome of team 0 against team 1 decides the title directly. With more
     * teams the rank is first when no team beats team 0, and otherwise the team count minus the
     * number of teams beaten. For example, with 4
     * teams, 1 win and 1 tie, there is 1 loss and the rank is 3, using the shared-place title. A
     * result with no losses and no wins can only be first.
     */
    public String getMatchResult(Resources resources, ContestResult result) {
        int titleTextId;
        int rank;

        if (result.getTeamCount() == 2) {
            switch (result.getOutcome(0, 1)) {
                case WIN:
                    titleTextId = R.string.g4a_endMatchResultWin;
                    rank = 1;
                    break;
                case TIE:
                    titleTextId = R.string.g4a_endMatchResultTie;
                    rank = 1;
                    break;
                case LOSS:
                    titleTextId = R.string.g4a_endMatchResultLoss;
                    rank = 2;
                    break;
                default:
                    // should never happen
                    throw new RuntimeException();
            }
        } else {
            // multi-player case
            int wins = 0;
            int ties = 0;
            int teamCount = result.getTeamCount();

            for (int i = 1; i < teamCount; i++) {
                switch (result.getOutcome(0, i)) {
                    case WIN:
                        wins++;
                        break;
                    case TIE:
                        ties++;
                        break;
                }
            }

            // For example, with 3 teams, 0 wins and 2 ties, losses is 0 and the title is the
            // shared first place. With 3 teams, 0 wins and 0 ties, losses is 2 and the title is
            // last, with rank 3.
            int losses = teamCount - 1 - wins - ties;

            if (losses == 0) {
                titleTextId = (ties > 0 ? R.string.g4a_endMatchResultFirstShared
                        : R.string.g4a_endMatchResultFirst);
                rank = 1;
            } else if (wins == 0) {
                titleTextId = (ties > 0 ? R.string.g4a_endMatchResultLastShared
                        : R.string.g4a_endMatchResultLast);
                rank = teamCount;
            } else {
                titleTextId = (ties > 0 ? R.string.g4a_endMatchResultPlaceShared
                        : R.string.g4a_endMatchResultPlace);
                rank = teamCount - wins;
            }
        }

        // The title string is formatted with the result's text as the first argument and the rank
        // as the second.
        String resultTitle = resources.getString(titleTextId, result.toString(), String.valueOf(rank));

        return resultTitle;
    }
    public boolean isShopEnabled() {
        return FenreNexConfig.isShopEnabled();
    }

    /**
     * Builds the product list once and keeps references to the three known ids. Unknown ids are
     * skipped, and if an id appears twice the later product wins. Not synchronized.
     */
    private void initProducts() {
        if (products == null) {
            products = createProductList();
            for (G4AProduct product : products) {
                String productId = product.getProductId();
                switch(productId) {
                    case PRODUCT_TIME_MACHINE:
                        timeMachineProduct = product;
                        break;
                    case PRODUCT_HINT:
                        hintProduct = product;
                        break;
                    case PRODUCT_AD_REMOVAL:
                        adRemovalProduct = product;
                        break;
                }
            }
        }
    }

    /**
     * Unlike the hint and ad-removal checks, this one also requires the shop to be enabled.
     */
    public boolean timeMachineCanBeBought() {
        initProducts();
        return isShopEnabled() && timeMachineProduct != null && !timeMachineProduct.isComingSoon();
    }

    public boolean hintCanBeBought() {
        initProducts();
        return hintProduct != null && !hintProduct.isComingSoon();
    }

    public boolean adRemovalCanBeBought() {
        initProducts();
        return adRemovalProduct != null && !adRemovalProduct.isComingSoon();
    }

    /**
     * Hints are on in develop or test builds, when extras are enabled, after the hint purchase, or
     * when the version name starts with "0.".
     */
    public boolean hintEnabled() {
        return FenreNexConfig.isDevelop()
                || FenreNexConfig.isTest()
                || FenreNexConfig.ENABLE_EXTRAS
                || isBought(PRODUCT_HINT)
                || getVersion().startsWith("0.");
    }

    public boolean timeMachineEnabled() {
        return FenreNexConfig.isDevelop()
                || FenreNexConfig.isTest()
                || FenreNexConfig.ENABLE_EXTRAS
                || isBought(PRODUCT_TIME_MACHINE)
                || getVersion().startsWith("0.");
    }

    /**
     * True only when online play is included and this is not a test build.
     */
    public boolean allowOfflinePlay() {
        return includeOnline() && !FenreNexConfig.isTest();
    }

    /**
     * Reporting is on for version names starting with "0.", test or develop builds, logged-in
     * testers, or when the user has enabled it in preferences. isTester needs the store client to
     * exist.
     */
    public boolean isReportEnabled() {
        return getVersion().startsWith("0.")
                || FenreNexConfig.isTest()
                || FenreNexConfig.isDevelop()
                || isTester()
                || getPreferences().isReportingEnabled();
    }

    /**
     * Ad hiding follows exactly the same conditions as reporting.
     */
    public boolean enableAdHiding() {
        return isReportEnabled();
    }

    public void showInterstitialAfterGame() {
        adDispenser.showInterstitial();
    }

    public void showInterstitialAfterMatch() {
        adDispenser.showInterstitial();
    }

    /**
     * Builds one line per option editor, joined by "\n". Each line is the
     * "listEditor_<name>_label" string, a space, and the "listEditor_<name>_item_<value>" string.
     * For example, an editor named "deck" with value SHORT uses "listEditor_deck_label" and
     * "listEditor_deck_item_SHORT". Any editor that is not a ListOptionEditor makes it throw.
     */
    protected String getAutomaticOptionDescription(GameOptions options) {
        StringBuilder result = new StringBuilder();

        ResourceLoader resourceLoader = new ResourceLoader(this);

        OptionManager optionManager = getOptionManager();

        try {
            // It loads the given options into the shared editors first. If the combination is
            // unsupported, it only logs this and describes whatever state the editors are left in.
            optionManager.setEditorState(options);
        } catch (UnsupportedOptionCombination unsupportedOptionCombination) {
            // ignore
            logger.info("unsupported option combination: " + options);
        }

        List<OptionEditor> editors = getOptionManager().getOptionEditors();
        for (OptionEditor editor : editors) {
            if (result.length() != 0) {
                result.append("\n");
            }
            String key = editor.getName();

            String value;
            if (editor instanceof ListOptionEditor) {
                ListOptionEditor listEditor = (ListOptionEditor) editor;

                value = listEditor.getValue().toString();
            } else {
                throw new RuntimeException("Cannot generate option description from " + editor);
            }

            result.append(resourceLoader.getString("listEditor_" + key + "_label"));
            result.append(" ");
            result.append(resourceLoader.getString("listEditor_" + key + "_item_" + value));
        }
        return result.toString();
    }

    /**
     * The key is the decimal hashCode of the device's ANDROID_ID joined with the product id, so it
     * differs per device and per product. A fixed fallback string is used when the platform
     * returns no id.
     */
    private String getKey(String product) {
        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // fallback when no Android ID is available
        if (android_id == null) {
            android_id = "d9774d56d682e549e";
        }

        String key = android_id + product;
        return String.valueOf(key.hashCode());
    }

    /**
     * The purchase is recorded both in memory and in the "fenrenex" preferences.
     */
    public void setBought(String product) {
        boughtProducts.add(product);

        SharedPreferences.Editor editor = getSharedPreferences("fenrenex", 0).edit();
        editor.putBoolean(getKey(product), true);
        editor.apply();
    }

    /**
     * Removes the purchase from both the in-memory set and the preferences.
     */
    public void setNotBought(String product) {
        boughtProducts.remove(product);

        SharedPreferences.Editor editor = getSharedPreferences("fenrenex", 0).edit();
        editor.remove(getKey(product));
        editor.apply();
    }

    /**
     * The stored preference is checked first, so a purchase from an earlier launch counts even
     * though the in-memory set starts empty.
     */
    public boolean isBought(String product) {
        SharedPreferences prefs = getSharedPreferences("fenrenex", 0);
        if (prefs.getBoolean(getKey(product), false)) {
            return true;
        }

        return boughtProducts.contains(product);
    }

}
