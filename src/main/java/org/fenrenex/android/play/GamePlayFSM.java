/*
 * Drives the play screen of GamePlayActivity as a state machine over PlayState and PlayEvent. The
 * constructor registers every allowed transition and then enters START, and the annotated methods
 * below react when states are entered or left or when events arrive. A typical path runs from
 * RESUME (splash, default options, login checks) to LOAD_CURRENT, and then to PLAYING either
 * directly or through NEW_MATCH and DOWNLOADING_MATCH. Handlers often fire the next event
 * themselves with event(), while other code can queue events through postEvent on the shared
 * ThrottledExecutor. Login and game-download transitions are registered only when the application
 * includes online play.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.android.R;
import org.fenrenex.android.card.CardGameViewer;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.login.LoginExistingDialog;
import org.fenrenex.android.login.LoginTask;
import org.fenrenex.android.login.OnlineOrOfflineDialog;
import org.fenrenex.android.login.SocialLoginDialog;
import org.fenrenex.android.view.FenreNexDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.fsm.FiniteStateMachine;
import org.fenrenex.fsm.StateTransitionPrinter;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.client.ActiveControllerContext;
import org.fenrenex.game.controller.client.ControllerContext;
import org.fenrenex.game.lifecycle.GameAdapter;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.local.LocalGameRunner;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionManager;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.SingleOptionManager;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoginManager;

/**
 * Finite state machine for {@link GamePlayActivity}.
 */
public class GamePlayFSM
    extends FiniteStateMachine<PlayState, PlayEvent>
{
    /**
     * Owning activity. Handlers call into it for viewers, dialogs, menu state, and saving or
     * loading the current game.
     */
    private final GamePlayActivity activity;

    /**
     * Runner taken from the activity at construction. Entering PLAYING seats players on it, and
     * leaving PLAYING stops it.
     */
    private final LocalGameRunner gameRunner;

    private final GameApplication appl;

    /**
     * Set once a splash or help dialog has been shown, so later RESUME entries skip it. Only the
     * RESTART handler clears it.
     */
    private boolean splashShown;

    /**
     * Executor shared by queued events, the card viewers and robot seating. It is flushed whenever
     * PLAYING is left.
     */
    private final ThrottledExecutor executor;

    public GamePlayFSM(GamePlayActivity activity, ThrottledExecutor executor)
    {
        // Passes the state and event enums together with the annotation types that mark the
        // handler methods of this class.
        super(null, PlayState.class, PlayEvent.class, OnEnter.class, OnExit.class,
            OnEvent.class);

        this.appl = activity.getGameApplication();
        this.gameRunner = activity.getGameRunner();

        subscribeStateTransitionListener(new StateTransitionPrinter<>("GamePlay"));
        this.activity = activity;
        this.executor = executor;

        // Rules are registered before start, and every field is assigned first, because entering
        // START immediately runs enterStart, which uses activity and executor.
        addRules();
        start(PlayState.START);
    }

    private void addRules()
    {
        // Each of these waiting states returns to RESUME on ON_RESUME, which reruns the whole
        // check chain in enterResume.
        addRules(EnumSet.of(PlayState.START, PlayState.PAUSE, PlayState.SHOW_HELP,
            PlayState.SELECT_DEFAULT_OPTIONS), PlayEvent.ON_RESUME, PlayState.RESUME);

        addRule(PlayState.RESUME, PlayEvent.HELP_REQUIRED, PlayState.SHOW_HELP);

        addRule(PlayState.RESUME, PlayEvent.DEFAULT_OPTIONS_REQUIRED,
            PlayState.SELECT_DEFAULT_OPTIONS);

        // Without online support, RESUME reaches LOAD_CURRENT only through GO_OFFLINE or the
        // shared LOAD_NEEDED rule below. The else branch, covering login, account creation and
        // game downloads, is not registered.
        if (!activity.getGameApplication().includeOnline())
        {
            addRule(PlayState.RESUME, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
        }
        else
        {
            addRule(PlayState.RESUME, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);

            addRule(PlayState.RESUME, PlayEvent.LOGIN_REQUIRED,
                PlayState.SELECT_LOGIN);

            addRule(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT,
                PlayState.CREATE_ACCOUNT);

            addRule(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING,
                PlayState.LOGIN_EXISTING);

            addRule(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);

            addRule(PlayState.SELECT_LOGIN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);

            addRule(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);

            addRule(PlayState.CREATE_ACCOUNT, PlayEvent.LOGIN_SENT,
                PlayState.CREATING_ACCOUNT);

            addRule(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED,
                PlayState.SELECT_LOGIN);

            // A failed account creation returns to the account form, while a failed login from
            // LOGGING_IN falls back to the login choice.
            addRule(PlayState.CREATING_ACCOUNT, PlayEvent.LOGIN_FAILED,
                PlayState.CREATE_ACCOUNT);

            addRule(PlayState.CREATING_ACCOUNT, PlayEvent.LOGGED_IN,
                PlayState.LOAD_CURRENT);

            addRule(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED,
                PlayState.SELECT_LOGIN);

            addRule(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);

            addRule(PlayState.LOGGING_IN, PlayEvent.LOGGED_IN, PlayState.LOAD_CURRENT);

            addRule(PlayState.LOGGING_IN, PlayEvent.LOGIN_FAILED,
                PlayState.SELECT_LOGIN);

            addRule(PlayState.DOWNLOADING_MATCH, PlayEvent.GO_OFFLINE,
                PlayState.LOAD_CURRENT);

            addRule(PlayState.PLAYING, PlayEvent.GAME_DOWNLOAD_INITIATED,
                PlayState.DOWNLOADING_GAME);

            addRule(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_SUCCEEDED,
                PlayState.REPLAYING);

            addRule(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_FAILED,
                PlayState.LOAD_CURRENT);

        }

        // Shared rules: LOAD_CURRENT branches on the load outcome, NEW_MATCH waits for a
        // downloaded match, and PLAYING is left on match end, reset, option changes, replays or
        // going offline.
        addRule(PlayState.RESUME, PlayEvent.LOAD_NEEDED, PlayState.LOAD_CURRENT);

        addRule(PlayState.PLAYING, PlayEvent.MATCH_ENDED, PlayState.RESUME);

        addRule(PlayState.PLAYING, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);

        addRule(PlayState.PLAYING, PlayEvent.RESET, PlayState.RESUME);

        addRule(PlayState.PLAYING, PlayEvent.LOGIN_REQUIRED, PlayState.SELECT_LOGIN);

        addRule(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED, PlayState.LOAD_CURRENT);

        addRule(PlayState.PLAYING, PlayEvent.REPLAY_STARTED, PlayState.REPLAYING);

        addRule(PlayState.PLAYING, PlayEvent.ON_DESTROY, PlayState.STOP);

        addRule(PlayState.NEW_MATCH, PlayEvent.DOWNLOAD_MATCH_STARTED,
            PlayState.DOWNLOADING_MATCH);

        addRule(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED,
            PlayState.PLAYING);

        addRule(PlayState.LOAD_CURRENT, PlayEvent.LOAD_FAILED,
            PlayState.NEW_MATCH);

        addRule(PlayState.LOAD_CURRENT, PlayEvent.LOADED_MATCH_DONE,
            PlayState.NEW_MATCH);

        addRule(PlayState.LOAD_CURRENT, PlayEvent.LOAD_SUCCEEDED,
            PlayState.PLAYING);

        addRule(PlayState.REPLAYING, PlayEvent.RESUME_REPLAYED,
            PlayState.LOAD_CURRENT);

        addRule(PlayState.REPLAYING, PlayEvent.RESET, PlayState.LOAD_CURRENT);

        // Every state carrying the PAUSABLE marker can be paused or destroyed. PAUSE gets its own
        // destroy rule separately below.
        for (PlayState state : PlayState.class.getEnumConstants())
        {
            if (state.is(PlayState.Marker.PAUSABLE))
            {
                addRule(state, PlayEvent.ON_PAUSE, PlayState.PAUSE);
                addRule(state, PlayEvent.ON_DESTROY, PlayState.STOP);
            }
        }

        addRule(PlayState.PAUSE, PlayEvent.ON_DESTROY, PlayState.STOP);

        addRule(PlayState.PLAYING, PlayEvent.RESTART, PlayState.RESUME);
        addRule(PlayState.DOWNLOADING_MATCH, PlayEvent.RESTART, PlayState.RESUME);
    }

 
    public GamePlayActivity getActivity()
    {
        return activity;
    }

    public GameApplication getApplication()
    {
        return appl;
    }

    public ThrottledExecutor getExecutor()
    {
        return executor;
    }

    /**
     * Queues the event on the executor, labelled with its name, instead of firing it on the
     * calling thread. Handlers inside the machine call event() directly.
     */
    public void postEvent(final PlayEvent event)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                event(event);
            }
        }, "EVENT: " + event);
    }

    // ------------------------------------------------------------
    // event handler
    // ------------------------------------------------------------

    @OnEnter(PlayState.START)
    public void enterStart()
    {
        // Creates the card viewer the activity shows. RESTART builds a fresh one the same way.
        CardGameViewer viewer = new CardGameViewer<>(activity, executor, null);
        activity.setViewer(viewer);
    }

    @OnEvent(PlayEvent.RESTART)
    public void eventRestart()
    {
        // Clearing the flag lets the next RESUME entry show the splash or help dialog again.
        splashShown = false;
        CardGameViewer viewer = new CardGameViewer<>(activity, executor, null);
        activity.setViewer(viewer);

        if (appl.onlyShowMenuInGame())
            activity.disableMenuBar();
    }

    @OnEnter(PlayState.RESUME)
    public void enterResume()
    {
        // Runs only until a dialog has been shown once. The application's splash takes precedence,
        // and if it returns null, a help or tip dialog is tried.
        if (!splashShown)
        {
            FenreNexDialog dialog = appl.showSplashDialog(activity);
            if (dialog == null)
                dialog = HelpDialog.showHelpOrTip(activity);

            if (dialog != null)
            {
                splashShown = true;
                // Cancelling the dialog hands control back to the activity's doResume. Meanwhile,
                // HELP_REQUIRED parks the machine in SHOW_HELP, which returns to RESUME on
                // ON_RESUME.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface dialog)
                    {
                        getActivity().doResume();
                    }
                });

                event(PlayEvent.HELP_REQUIRED);
                return;
            }
        }

        activity.enableMenuBar();

        // save default options from option manager, such that all later GUI
        // facing code can rely on existence of activities' default game options
        if (!activity.hasTemporaryOptions() && activity.getDefaultOptions() == null)
        {
            OptionManager optionManager = appl.getOptionManager();
            // Only a SingleOptionManager's defaults are saved without asking. Any other manager
            // sends the machine to SELECT_DEFAULT_OPTIONS, which shows the settings dialog and
            // comes back here on ON_RESUME.
            if (!(appl.getOptionManager() instanceof SingleOptionManager))
            {
                event(PlayEvent.DEFAULT_OPTIONS_REQUIRED);
                return;
            }
            else
                activity.saveDefaultOptions((GameOptions) optionManager.createDefaultOptions());
        }

        LoginManager loginManager = appl.getLoginManager();
        // From here the first matching case wins: a ready login manager loads at once, an offline
        // build goes offline, and a missing remembered account asks for a login.
        if (loginManager.isReady())
        {
            event(PlayEvent.LOAD_NEEDED);
            return;
        }

        if (!appl.includeOnline())
        {
            event(PlayEvent.GO_OFFLINE);
            return;
        }

        // the last account we logged in with
        String lastLogin = loginManager.getLastAccount();
        AccountType type = loginManager.getLastAccountType();

        if (lastLogin == null)
        {
            event(PlayEvent.LOGIN_REQUIRED);
            return;
        }

        // For a remembered social account, no event is fired here, so the machine stays in RESUME.
        switch (type)
        {
            case FACEBOOK:
            case GOOGLEPLUS:
            	break;

            case FENRENEX:
                Resources resources = appl.getResources();
                String message = resources.getString(R.string.g4a_loginProgressTitle);
                String details = resources.getString(R.string.g4a_loginProgressMessage,
                    lastLogin);

                GameStoreClient gameStoreClient = appl.getGameStoreClient();
                // Only the FENRENEX account type logs in automatically, using the stored password
                // for the last account.
                new LoginTask(this, gameStoreClient, gameStoreClient.getLoginUrl()).execute(type, lastLogin,
                    loginManager.getPassword(lastLogin), null, "", message, details);
                break;

            // Any other account type aborts with a RuntimeException carrying the type's name.
            default:
                throw new RuntimeException(String.valueOf(loginManager.getLastAccountType()));
        }
    }

    @OnExit(PlayState.SELECT_LOGIN)
    public void exitSelectLogin()
    {}

    @OnEnter(PlayState.SELECT_DEFAULT_OPTIONS)
    public void enterSelectDefaultOptions()
    {
        activity.showDefaultGameSettingsDialog();
    }

    /**
     * Offers social sign-in when the application enables it, otherwise a plain online-or-offline
     * choice. Both dialogs are given this machine.
     */
    @OnEnter(PlayState.SELECT_LOGIN)
    public void enterSelectLogin()
    {
        (appl.isSocialEnabled() ? new SocialLoginDialog(activity, this) : new OnlineOrOfflineDialog(
            activity, this)).show();
    }

    @OnEnter(PlayState.CREATE_ACCOUNT)
    public void enterCreateAccount()
    {
        // Account creation and existing-account login both use the application's game store
        // client. The machine leaves these states on LOGIN_SENT or on the matching cancel event.
        new CreateAccountDialog(activity, this, appl.getGameStoreClient()).show();
    }

    @OnEnter(PlayState.LOGIN_EXISTING)
    public void enterLoginExisting()
    {
        new LoginExistingDialog(activity, this, appl.getGameStoreClient()).show();
    }

    @OnEvent(PlayEvent.LOGGED_IN)
    public void onLoggedIn()
    {
        // After a successful login, the game store client's notification URL, if it has one, is
        // opened with a VIEW intent. The flag clears that activity from the task when the task is
        // reset.
        String uriString = appl.getGameStoreClient().getNotificationUrl();
        
        if ( uriString != null )
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        	activity.startActivity(intent);
        }
    }

    @OnEnter(PlayState.LOGGING_IN)
    public void enterLoggingIn()
    {
        // reset rating diff manager before logging in
        appl.getRatingDiffManager().reset();
    }

    @OnEvent(PlayEvent.GO_OFFLINE)
    public void eventGoOffline()
    {
        // The rating differences are reset before the activity takes its snapshot, so the snapshot
        // is taken after the reset.
        appl.getLoginManager().playOffline();
        appl.getRatingDiffManager().reset();
        activity.makeRatingDiffSnapshot();
    }

    @OnEvent(PlayEvent.MATCH_ENDED)
    public void onMatchEnded()
    {}

    @OnEnter(PlayState.PLAYING)
    public void enterPlaying()
    {
        // Move tracking follows the login state: moves are tracked only while logged in, and the
        // activity shows the matching online indicator.
        boolean online = appl.getLoginManager().isLoggedIn();
        activity.showOnline(online);
        gameRunner.setTrackMoves(online);

        GameModel model = gameRunner.getModel();
        // The report manager keeps the model of the game being entered.
        appl.getReportManager().setLastModel(model);

        addPlayers();
        appl.getScenarioRunner().enterGame();
        activity.startSoundTrack(appl.getSoundTrack());
    }

    @OnExit(PlayState.PLAYING)
    public void exitPlaying()
    {
        // Reverses enterPlaying. The current game is saved before the runner is stopped, and the
        // executor is flushed last.
        activity.stopSoundTrack();
        appl.getScenarioRunner().exitGame();
        activity.saveCurrentGame();
        gameRunner.stopGame();
        executor.flush();
    }

    @OnEnter(PlayState.LOAD_CURRENT)
    public void enterLoadCurrent()
    {
        // Three outcomes: a failed load or a loaded game already at Stage.SESSION both lead to
        // NEW_MATCH, and anything else goes straight to PLAYING.
        if (!activity.loadCurrentGame())
        {
            event(PlayEvent.LOAD_FAILED);
            return;
        }

        if (gameRunner.getModel().getStage() == Stage.SESSION)
        {
            event(PlayEvent.LOADED_MATCH_DONE);
            return;
        }

        event(PlayEvent.LOAD_SUCCEEDED);
    }

    @OnEnter(PlayState.NEW_MATCH)
    public void enterNewMatch()
    {
        // The event is raised before the download is requested, so the machine is already in
        // DOWNLOADING_MATCH. That is the only state in which LoadMatchTask delivers its result.
        event(PlayEvent.DOWNLOAD_MATCH_STARTED);
        activity.downloadNextMatch();
    }

    private void addPlayers()
    {
        // Seats the local human at seat 0 with fresh player options, optionally saves on each
        // move, and then queues robots for the remaining seats.
        final LocalGameRunner runner = activity.getGameRunner();

        final GameOptions gameOptions = appl.getGameModel().getPublicModel()
            .getTableModel().getGameOptions();

        Resources res = activity.getResources();
        String myName = res.getString(R.string.g4a_player);

        final PlayerInfo player = new PlayerInfo(myName, 0, false);
        final PlayerOptions playerOpts = new PlayerOptionsImpl();
        runner.addHumanPlayer(player, playerOpts);

        // When configured, the game is saved each time the human's controller reports that a move
        // is allowed. This is hooked up only if seat 0 has an active controller context.
        if (FenreNexConfig.needsSaveOnEachMove())
        {
            Controller playerController = runner.getPlayerController(0);
            if (playerController != null)
            {
                ControllerContext controllerContext = playerController.getControllerContext();
                if (controllerContext != null
                    && controllerContext instanceof ActiveControllerContext)
                {
                    ((ActiveControllerContext)controllerContext).subscribeGameListener(new GameAdapter()
                    {
                        @Override
                        public void moveAllowed()
                        {
                            activity.saveCurrentGame();
                        }
                    });
                }
            }
        }

        // An explicitly chosen robot is used if set. Otherwise the robot register picks the
        // default for these game options.
        String robotOptions = appl.getRobotOptions().getRobot();
        final String robotDescriptor = robotOptions == null ? activity.getRobotRegister().getDefaultRobot(gameOptions)
            : robotOptions;

        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Robots fill seats 1 to seatCount−1. With seatCount 4, robots are added at seats
                // 1, 2 and 3, all sharing the human's player options object.
                int seatCount = gameOptions.getSeatCount();
                for (int seatNo = 1; seatNo < seatCount; seatNo++)
                {
                    PlayerInfo robot = new PlayerInfo(robotDescriptor, seatNo, true);
                    runner.addRobotPlayer(robot, playerOpts);
                }
            }
        });
        runner.checkActivation();
    }

    /**
     * Graphviz dot export uses the plain enum names as labels, and ARTIFICIAL states are drawn in
     * a blue font.
     */
    @Override
    protected String getDotStateLabel(PlayState state)
    {
        return state.name();
    }

    @Override
    protected List<String> getDotStateAttributes(PlayState state)
    {
        if (state.is(PlayState.Marker.ARTIFICIAL))
            return Collections.singletonList("fontcolor=blue");

        return super.getDotStateAttributes(state);
    }

    @Override
    protected String getDotEventLabel(PlayEvent event)
    {
        return event.name();
    }

    @Override
    protected List<String> getDotEventAttributes(PlayEvent event)
    {
        return super.getDotEventAttributes(event);
    }

    @OnEvent(PlayEvent.RESET)
    public void onReset()
    {}
}
