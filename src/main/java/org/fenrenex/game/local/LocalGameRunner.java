/*
 * Runs one local game from setup to end. startNewGame or continueExistingGame builds a model, and
 * initGame then creates the game, its controller and one empty controller slot per seat; players
 * are seated only after that. Moves, resumes and continuations from each seat's
 * LocalMoveController are queued on the MarkedExecutor, then applied to the game controller,
 * recorded in the history and broadcast to move listeners. Lifecycle listeners live in a list and
 * are moved onto each new model's public model. An internal listener keeps the history and the
 * MatchResult in step with match and game start and end events.
 */
package org.fenrenex.game.local;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.execute.MarkedExecutor;
import org.fenrenex.game.Game;
import org.fenrenex.game.GameFactory;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.Controller;
import org.fenrenex.game.controller.server.BasicGameController;
import org.fenrenex.game.controller.server.BasicGameControllerImpl;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.InterruptableGameController;
import org.fenrenex.game.controller.server.InterruptableGameControllerImpl;
import org.fenrenex.game.history.GameHistory;
import org.fenrenex.game.lifecycle.LifecycleAdapter;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveListener;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.ResultCalculator;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.game.test.ScenarioController;
import org.fenrenex.game.viewer.Viewer;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Disposable;

/**
 * The complete cycle from game start up to the end of the game.
 */
public class LocalGameRunner implements Disposable {

    /**
     * Created per game in initGame and set to null by stopGame; the execute methods check it so
     * tasks still queued after a stop do nothing.
     */
    private BasicGameController gameController;

    /** The game model. */
    private GameModel model;

    /** The match result. */
    private MatchResult matchResult;

    /**
     * Indexed by seat number and sized from the model's seat count; a non-null slot means the seat
     * is taken.
     */
    private Controller[] playerControllers;

    /** Whether moves should be tracked. */
    private boolean trackMoves;

    // Immutables

    /** The factory for games. */
    private final GameFactory gameFactory;

    /**
     * Builds the human, robot and scenario controllers for a seat.
     */
    private final PlayerFactory playerFactory;

    /** The executor. */
    private final MarkedExecutor executor;

    /** The game history. */
    private final GameHistory history;

    /**
     * Sends moveExecuted to every subscribed MoveListener after each move is applied.
     */
    private final EventHelper<MoveListener> moveHelper;

    /**
     * Outlives any single model; setModel cancels each entry's old subscription and re-subscribes
     * its listener to the new model.
     */
    private final List<LifecycleSubscription> lifecycleSubscriptions;

    /**
     * Both calculators are created once from the factory, one for the GAME stage and one for the
     * MATCH stage, and run on gameEnded and matchEnded.
     */
    private final ResultCalculator<GameModel<?, ?, ?>> gameResultCalculator;

    private final ResultCalculator<GameModel<?, ?, ?>> matchResultCalculator;

    public LocalGameRunner(GameFactory gameFactory, PlayerFactory playerFactory, MarkedExecutor executor) {
        this.gameFactory = gameFactory;
        this.playerFactory = playerFactory;
        this.executor = executor;

        this.history = new GameHistory();

        this.moveHelper = new EventHelper<>(MoveListener.class);
        this.lifecycleSubscriptions = new ArrayList<>();

        this.gameResultCalculator = gameFactory.createResultCalculator(Stage.GAME);
        this.matchResultCalculator = gameFactory.createResultCalculator(Stage.MATCH);

        // This adapter is stored in lifecycleSubscriptions like external listeners, so it follows
        // every new model and keeps the history and match result updated.
        subscribeLifecycleListener(new LifecycleAdapter() {

            @Override
            protected void matchStarted() {
                resetHistory();
            }

            @Override
            protected void matchEnded() {
                setMatchResult();
            }

            @Override
            protected void gameStarted() {
                startHistoryGame();
            }

            @Override
            protected void gameEnded() {
                addGameResult();
            }
        });
    }

    public void setTrackMoves(boolean trackMoves) {
        this.trackMoves = trackMoves;
    }

    public Subscription subscribeMoveListener(MoveListener listener) {
        EventHelper<MoveListener> helper = this.moveHelper;
        return helper.subscribe(listener);
    }

    /**
     * With no model yet, the entry's subscription stays null until setModel subscribes it; with a
     * model, it is subscribed at once.
     */
    public Subscription subscribeLifecycleListener(LifecycleListener listener) {
        LifecycleSubscription lifecycleSubscription = new LifecycleSubscription(listener);
        lifecycleSubscriptions.add(lifecycleSubscription);
        if (model != null) {
            PublicModel publicModel = model.getPublicModel();
            Subscription subscription = publicModel.subscribeLifecycleListener(listener);
            lifecycleSubscription.setSubscription(subscription);
        }
        return lifecycleSubscription;
    }

    void removeListener(LifecycleSubscription lifecycleSubscription) {
        lifecycleSubscriptions.remove(lifecycleSubscription);
    }

    public MarkedExecutor getExecutor() {
        return executor;
    }

    /**
     * The model is deactivated and every seat's player info cleared, so players must be seated
     * again through addPlayer. The saved match result and per-game move lists are restored after
     * initGame.
     */
    public void continueExistingGame(GameModel model, MatchResult matchResult, List<List<PlayerMove>> moves) {

        PublicModel publicModel = model.getPublicModel();
        publicModel.setActive(false);
        TableModel tableModel = publicModel.getTableModel();
        for (int seat = 0, seatCount = model.getSeatCount(); seat < seatCount; seat++) {
            tableModel.putPlayerInfo(seat, null);
        }
        initGame(model);

        this.matchResult = matchResult;
        this.history.reset(moves);
    }

    /**
     * A seat count of 0 is rejected. Otherwise a fresh table model carrying the options is
     * attached and the model is seeded before the game is built.
     */
    public void startNewGame(GameOptions gameOptions, int matchId, GameSeed gameSeed) {

        int seatCount = gameOptions.getSeatCount();
        if (seatCount == 0) {
            throw new IllegalArgumentException("seatCount == 0");
        }

        GameModel model = gameFactory.createModel(gameOptions);
        TableModel tableModel = new TableModelImpl(seatCount);
        tableModel.initGameOptions(gameOptions);
        PublicModel publicModel = model.getPublicModel();
        publicModel.initTableModel(tableModel);
        BasicGameControllerImpl.initializeModel(model, gameSeed);

        this.matchResult = new MatchResult(matchId, -1);

        // Clears moves left over from any previous match before the new game starts.
        resetHistory();

        initGame(model);
    }

    private void initGame(GameModel model) {

        Game game = gameFactory.createGame(model);
        setModel(model);

        gameController = createGameController(game);

        // A new array is allocated from the new model's seat count, so every seat starts empty.
        playerControllers = new Controller[this.model.getSeatCount()];

    }

    /**
     * Cancelling before re-subscribing means each listener hears events from one model at a time.
     */
    private void setModel(GameModel model) {

        PublicModel publicModel = model.getPublicModel();

        for (LifecycleSubscription sub : this.lifecycleSubscriptions) {
            Subscription subscription = sub.getSubscription();
            if (subscription != null) {
                subscription.cancel();
            }
            Subscription newSubscription = publicModel.subscribeLifecycleListener(sub.listener);
            sub.setSubscription(newSubscription);
        }

        this.model = model;
    }

    public GameModel getModel() {
        return model;
    }

    public BasicGameController getGameController() {
        return gameController;
    }

    /**
     * Subscriptions are cancelled, but the listeners stay in the list, so a later start
     * re-subscribes them. Nulling the controllers and model makes queued executor tasks no-ops.
     */
    public void stopGame() {
        // Unsubscribe
        for (LifecycleSubscription lifecycleSubscription : lifecycleSubscriptions) {
            Subscription subscription = lifecycleSubscription.getSubscription();
            if (subscription != null) {
                subscription.cancel();
            }
            lifecycleSubscription.setSubscription(null);
        }
        this.model = null;
        if (this.playerControllers != null) {
            for (Disposable controller : this.playerControllers) {
                if (controller != null) {
                    controller.dispose();
                }
            }
        }
        if (this.gameController != null) {
            this.gameController.dispose();
        }
        this.gameController = null;
        this.playerControllers = null;
    }

    /**
     * Model updates are not fired inline; they are queued on the executor, and executeModelChanged
     * skips them if the model is gone by then.
     */
    protected BasicGameController createGameController(Game game) {
        return new InterruptableGameControllerImpl(game) {
            @Override
            protected void modelChanged() {
                getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        executeModelChanged();
                    }
                    @Override
                    public String toString() {
                        return "modelChanged";
                    }
                }, "modelChanged");
            }
        };
    }

    /**
     * Order matters: pick a seat, bind a move maker to it, build the controller, then register it,
     * which also re-checks activation.
     */
    public Controller addHumanPlayer(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        int seat = getAvailableSeat(playerInfo, playerOptions);
        MoveMaker moveMaker = createMoveController(seat);
        Controller controller = playerFactory.addHumanPlayer(moveMaker, playerInfo, playerOptions);
        addPlayer(playerInfo, seat, playerOptions, controller);
        return controller;
    }

    /**
     * Returns null before the first game and after stopGame.
     */
    public Controller getPlayerController(int seat) {
        return playerControllers == null ? null : playerControllers[seat];
    }

    /**
     * The caller supplies the viewer, and the chosen seat is returned instead of the controller.
     */
    public int addHumanPlayer(PlayerInfo playerInfo, PlayerOptions playerOptions, Viewer viewer) {
        int seat = getAvailableSeat(playerInfo, playerOptions);
        MoveMaker moveMaker = createMoveController(seat);
        Controller controller = playerFactory.addHumanPlayer(moveMaker, viewer);
        addPlayer(playerInfo, seat, playerOptions, controller);
        return seat;
    }

    public void addRobotPlayer(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        int seat = getAvailableSeat(playerInfo, playerOptions);
        MoveMaker moveMaker = createMoveController(seat);
        Controller controller = playerFactory.addRobotPlayer(moveMaker, playerInfo, playerOptions);
        addPlayer(playerInfo, seat, playerOptions, controller);
    }

    public ScenarioController addScenarioPlayer(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        int seat = getAvailableSeat(playerInfo, playerOptions);
        MoveMaker moveMaker = createMoveController(seat);
        ScenarioController controller = playerFactory.addScenarioPlayer(moveMaker, playerInfo, playerOptions);
        addPlayer(playerInfo, seat, playerOptions, controller);
        return controller;
    }

    /**
     * Requires a current model; it fails after stopGame.
     */
    public GameOptions getGameOptions() {
        return model.getPublicModel().getTableModel().getGameOptions();
    }

    public void endSession() {
        gameController.endSession();
    }

    void setMatchResult() {
        ContestResult result = matchResultCalculator.calculateResult(model);
        matchResult.setMatchResult(result);
    }

    void addGameResult() {

        ContestResult result = gameResultCalculator.calculateResult(model);
        // With tracking off, an empty list is stored; either way the stored list is a fresh copy,
        // so later history changes do not alter it.
        List<PlayerMove> moves = trackMoves ? new ArrayList<>(history.getGameMoves()) : new ArrayList<>();
        matchResult.addGameResult(result, new ArrayList<>(moves));
    }

    void resetHistory() {
        history.reset();
    }

    void startHistoryGame() {
        history.startGame();
    }

    public MatchResult getMatchResult() {
        return matchResult;
    }

    public List<List<PlayerMove>> getMatchMoves() {
        return history.getMatchMoves();
    }

    /**
     * The move maker keeps the model current at creation, so a later initGame does not retarget
     * it.
     */
    public MoveMaker createMoveController(int seatNumber) {
        return new LocalMoveController(this, model, seatNumber);
    }

    public int getAvailableSeat(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        return gameController.getAvailableSeat(playerInfo, playerOptions);
    }

    /**
     * Throws if the seat already has a controller. Otherwise it updates the table, notifies table
     * listeners, then lets the controller re-check activation with the seat filled.
     */
    public void addPlayer(PlayerInfo playerInfo, int seat, PlayerOptions playerOptions, Controller controller) {
        Controller prevController = playerControllers[seat];
        if (prevController != null) {
            throw new RuntimeException("Seat already taken: " + seat);
        }
        playerControllers[seat] = controller;
        TableModel tableModel = model.getPublicModel().getTableModel();
        tableModel.putPlayerInfo(seat, playerInfo);
        tableModel.getTableListenerDelegate().playerAdded(playerInfo, seat, playerOptions);
        gameController.checkActivation();
    }

    public void removePlayer(int seat) {
        TableModel tableModel = model.getPublicModel().getTableModel();
        // Read before clearing, so the playerRemoved event carries the leaving player.
        PlayerInfo playerInfo = tableModel.getPlayerInfo(seat);
        tableModel.putPlayerInfo(seat, null);
        tableModel.getTableListenerDelegate().playerRemoved(playerInfo, seat);
        // The controller slot is cleared here, so a later addPlayer can fill this seat again.
        playerControllers[seat].dispose();
        playerControllers[seat] = null;
    }

    /**
     * Deferred to the executor; it runs only if a game controller still exists at that time.
     */
    public void checkActivation() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeCheckActivation();
            }
           
            @Override
            public String toString() {
                return "checkActivation";
            }
        }, "checkActivation");
    }

    /**
     * Every state change goes through the executor. A checked exception from executeMove is
     * wrapped so the Runnable can rethrow it, and the label and toString name the task.
     */
    void queueMove(final int seat, final Move move) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    executeMove(seat, move);
                } catch (Exception moveFailed) {
                    throw new RuntimeException(moveFailed);
                }
            }

            @Override
            public String toString() {
                return "move:" + move.toString();
            }
        }, "move");
    }

    void queueResume(final int seat) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeResume(seat);
            }

            @Override
            public String toString() {
                return "resume:" + seat;
            }
        }, "resume");
    }

    void queueContinue(final int seat) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeConfirmContinuation(seat);
            }
        }, "continue");
    }

    void executeCheckActivation() {
        if (gameController != null) {
            gameController.checkActivation();
        }
    }

    void executeModelChanged() {
        if (model != null) {
            model.fireModelUpdate();
        }
    }

    /**
     * The cast holds for the controller built by createGameController; an override must also
     * return an InterruptableGameController.
     */
    void executeResume(int seat) {
        if (gameController != null) {
            ((InterruptableGameController) gameController).resume(seat);
        }
    }

    void executeConfirmContinuation(int seat) {
        if (gameController != null) {
            ((InterruptableGameController) gameController).confirmContinuation(seat);
        }
    }

    /**
     * This is called when a move comes to the controller.
     */
    void executeMove(int seat, Move move) {

        if (this.gameController != null) {
            MoveResult result = gameController.makeMove(seat, move);

            // The move is recorded with its result before listeners hear of it, so a listener
            // reading getMatchMoves already sees it.
            history.recordMove(new PlayerMove(seat, move, result));

            moveHelper.getDelegate().moveExecuted(seat, move, result);
        }
    }

    /**
     * Unlike stopGame, this also removes every listener from the runner.
     */
    @Override
    public void dispose() {
        // cancel() removes the subscription from the list, so iterate over a copy
        for (LifecycleSubscription sub : new ArrayList<>(this.lifecycleSubscriptions)) {
            sub.cancel();
        }
        // playerControllers and gameController are null if no game was ever started or stopGame
        // already ran.
        if (playerControllers != null) {
            for (Controller playerController : playerControllers) {
                if (playerController != null) {
                    playerController.dispose();
                }
            }
        }
        if (this.gameController != null) {
            this.gameController.dispose();
        }
    }

    /**
     * Pairs a listener with its subscription to the current model, which is null while there is no
     * model. cancel unsubscribes it and drops the listener from the runner.
     */
    private class LifecycleSubscription implements Subscription {

        private Subscription subscription;

        private final LifecycleListener listener;

        public LifecycleSubscription(LifecycleListener listener) {
            this.listener = listener;
        }

        @Override
        public void cancel() {
            if (subscription != null) {
                subscription.cancel();
            }
            removeListener(this);
        }

        public LifecycleListener getListener() {
            return listener;
        }

        public void setSubscription(Subscription newSubscription) {
            this.subscription = newSubscription;
        }

        public Subscription getSubscription() {
            return this.subscription;
        }

    }

}
