/*
 * Drives a game session through nested stages, checking each move against the game's rules,
 * executing it and then advancing the stage counters held in the public model. checkActivation
 * starts the session once every seat has player info, and activate opens the first chain of stages
 * through startMove. Each makeMove hands off to nextMove, which ends finished stages in
 * ascendTransitions, bumps the counter of the stage it stopped at in startNextMove, and reopens
 * the nested stages in startMove. Stage, active flag and counters all live in the public model,
 * and subclasses hook in through the protected methods.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.AbstractGame;
import org.fenrenex.game.Game;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.util.RandomGenerator;

/**
 * Coordinates all interactions with the game model. 1. Receives requests from the player controller to execute a move. 2. Executes
 * it on the game model. 3. Reports the executed move and advances the stages to the next move.
 * 
 * 
 */
public class BasicGameControllerImpl<G extends Game<M>, M extends GameModel<?, ?, ?>> implements BasicGameController {

    private final G game;

    private final M model;

    /**
     * Read once in the constructor, so the seat count is taken as fixed for the controller's life.
     */
    private final int seatCount;

    /**
     * Seeds the hidden model's generator with seed.getHiddenSeed() and seat i's private generator
     * with seed.getPlayerSeed(i), after installing a fresh stage counter; the seed must hold a
     * player seed for every seat of the model, or getPlayerSeed indexes past its array.
     */
    public static void initializeModel(GameModel<?, ?, ?> model, GameSeed seed) {
        model.getPublicModel().initStageCounter(new StageCounterImpl());
        model.getHiddenModel().initRandomGenerator(new RandomGenerator(seed.getHiddenSeed()));
        for (int i = 0; i < model.getSeatCount(); i++)
            model.getPrivateModel(i).initRandomGenerator(new RandomGenerator(seed.getPlayerSeed(i)));
    }

    public BasicGameControllerImpl(final G game) {
        this.game = game;
        model = game.getModel();
        seatCount = model.getSeatCount();

    }

    public G getGame() {
        return game;
    }

    public M getModel() {
        return model;
    }

    public int getSeatCount() {
        return seatCount;
    }

    @Override
    public int getAvailableSeat(PlayerInfo remotePlayerInfo, PlayerOptions options) {
        return game.getAvailableSeat(remotePlayerInfo, options);
    }

    /**
     * Stores the info and options at the given seat and notifies table listeners; it does not
     * activate anything, so checkActivation has to follow once seats are filled.
     */
    @Override
    public void addPlayer(PlayerInfo remotePlayerInfo, int seat, PlayerOptions options) {
        TableModel tableModel = model.getPublicModel().getTableModel();
        tableModel.putPlayerInfo(seat, remotePlayerInfo);
        tableModel.putPlayerOptions(seat, options);
        tableModel.getTableListenerDelegate().playerAdded(remotePlayerInfo, seat, options);
    }

    /**
     * No-op hook, called after each state change so subclasses can react.
     */
    protected void modelChanged() {
    }

    @Override
    public void checkActivation() {
        PublicModel model = this.model.getPublicModel();
        // A model left at TURN is first advanced to its next turn through the possibly overridden
        // startNextMove, before activation is reconciled.
        if (this.model.getStage() == Stage.TURN)
            startNextMove();
        if (model.isActive()) {
            if (!shouldBeActive()) {
                deactivate(model);
            }
        } else {
            // not active
            if (shouldBeActive()) {
                activate(model);
            }
        }
        modelChanged();
    }

    /**
     * Only the first activation, while the stage is still NONE, enters SESSION and opens nested
     * stages; a later re-activation just sets the flag and notifies. nextMove then runs only if
     * some stage start already asked for a target stage.
     */
    protected void activate(PublicModel model) {
        model.setActive(true);
        model.getActivationListenerDelegate().activated();
        if (model.getStage() == Stage.NONE) {
            model.setStage(Stage.SESSION);
            startMove();
            if (this.model.getTargetStage() != Stage.DONE)
                nextMove();
        }
    }

    protected void deactivate(PublicModel model) {
        model.setActive(false);
        model.getActivationListenerDelegate().deactivated();
    }

    /**
     * True only when every seat from 0 to seatCount - 1 has a non-null PlayerInfo; with zero seats
     * it is trivially true.
     */
    private boolean shouldBeActive() {
        TableModel tableModel = model.getPublicModel().getTableModel();
        for (int i = 0; i < seatCount; i++) {
            PlayerInfo playerInfo = tableModel.getPlayerInfo(i);
            if (playerInfo == null)
                return false;
        }
        return true;
    }

    /**
     * Only the listeners of the mover's own private model are told.
     */
    protected void fireMoveExecuted(PlayerMove playerMove) {
        model.getPrivateModel(playerMove.getSeat()).getMoveExecutionListenerDelegate().moveExecuted(playerMove);
    }

    /**
     * Allowed only in the MOVE stage. move.handle checks the move against the rules; a passing
     * move is then executed and its result replaces the check's. A failing move is logged,
     * reported with its failing result, and the game still advances through nextMove.
     */
    public MoveResult makeMove(int seat, Move move) {
        if (model.getStage() != Stage.MOVE)
            throw new IllegalStateException("Stage: " + model.getStage());
        MoveResult moveResult = move.handle(seat, game.getRules());
        if (moveResult.isSuccessful()) {
            moveResult = game.executeMove(seat, move);
        } else {
            moveFailed(seat, move, moveResult);
        }
        fireMoveExecuted(new PlayerMove(seat, move, moveResult));
        nextMove();
        return moveResult;
    }

    /**
     * Default reaction to a rejected move is a stderr warning; subclasses may override it.
     */
    protected void moveFailed(int seat, Move move, MoveResult moveResult) {
        System.err.println("warning, move " + move + " failed: " + moveResult.toString() + ", model: " + model);
    }

    @Override
    public void nextMove() {
        // Each pass ends finished stages, then, unless the climb went all the way back to SESSION,
        // starts the next instance of the current stage. The loop repeats while the model's target
        // stage is anything other than DONE, so a freshly started stage that asks to end at once
        // is ended in the next pass.
        do {
            ascendTransitions();
            if (model.getStage() != Stage.SESSION) {
                startNextMove();
                modelChanged();
            }
        } while (model.getTargetStage() != Stage.DONE);
    }

    /**
     * Increments the counter of the current stage and zeroes every inner one, then restarts that
     * stage and its nested ones. Example: at TURN with round 3, turn 4, move 5, it gives turn 5,
     * move 0 with round unchanged. Stages outside MATCH through MOVE throw.
     */
    protected void startNextMove() {
        PublicModel publicModel = getModel().getPublicModel();
        StageCounter stageCounter = publicModel.getStageCounter();
        switch (publicModel.getStage()) {
        case MATCH:
            stageCounter.setMatch(stageCounter.getMatch() + 1);
            stageCounter.setGame(0);
            stageCounter.setRound(0);
            stageCounter.setTurn(0);
            stageCounter.setMove(0);
            break;
        case GAME:
            stageCounter.setGame(stageCounter.getGame() + 1);
            stageCounter.setRound(0);
            stageCounter.setTurn(0);
            stageCounter.setMove(0);
            break;
        case ROUND:
            stageCounter.setRound(stageCounter.getRound() + 1);
            stageCounter.setTurn(0);
            stageCounter.setMove(0);
            break;
        case TURN:
            stageCounter.setTurn(stageCounter.getTurn() + 1);
            stageCounter.setMove(0);
            break;
        case MOVE:
            stageCounter.setMove(stageCounter.getMove() + 1);
            break;
        default:
            throw new RuntimeException("Illegal 'next' " + publicModel.getStage());
        }
        startMove();
        return;
    }

    /**
     * Ends the current stage, then steps outward while the game's target stage lies before the
     * current one in Stage order, ending each enclosing stage as it goes. Example: at MOVE with
     * target ROUND, MOVE ends, the stage becomes TURN and ends, then becomes ROUND and ends, and
     * the loop stops at ROUND.
     */
    protected void ascendTransitions() {

        fireStageTransition(Transition.END); // Move -> Turn et al

        Stage targetStage = game.getTargetStage();
        PublicModel publicModel = model.getPublicModel();
        Stage currentStage = publicModel.getStage();
        while (targetStage.compareTo(currentStage) < 0) {
            currentStage = currentStage.getPredecessor();
            publicModel.setStage(currentStage);
            fireStageTransition(Transition.END); // Turn -> Round et al
            // An END listener may request a further climb, so the target is read again on each
            // step.
            targetStage = game.getTargetStage(); // May have changed!
        }
        game.resetTargetStage();
    }

    /**
     * Sets and starts the current stage, then each successor in turn. It stops when the successor
     * would be DONE, leaving the deepest stage current, or as soon as a START listener sets a
     * target stage.
     */
    protected void startMove() {
        PublicModel publicModel = model.getPublicModel();
        Stage stage = publicModel.getStage();
        do {
            publicModel.setStage(stage);
            fireStageTransition(Transition.START);
            stage = stage.getSuccessor();
        } while (stage != Stage.DONE && model.getTargetStage() == Stage.DONE);
    }

    /**
     * Listeners are notified first. Afterwards, ending a MOVE calls minorSync on every seat's
     * private generator, and ending a GAME syncs the model's generators.
     */
    private void fireStageTransition(Transition transition) {
        PublicModel publicModel = model.getPublicModel();
        Stage stage = model.getStage();
        publicModel.getLifecycleListenerDelegate().stageTransitionOccurred(StageTransition.getInstance(stage, transition));
        if (transition == Transition.END) {
            if (stage == Stage.MOVE) {
                for (int i = 0; i < model.getSeatCount(); i++)
                    model.getPrivateModel(i).getRandomGenerator().minorSync();
            }
            if (stage == Stage.GAME)
                model.syncRandomGenerators();
        }
    }

    @Override
    public void dispose() {
        game.dispose();
    }

    public void endSession() {
        game.endSession();
    }

    /**
     * Seeds the model, then forces the end of numberOfGames games, advancing after each one; the
     * game must be an AbstractGame, or the cast throws ClassCastException.
     */
    public void prepareTest(GameSeed seed, int numberOfGames) {
        initializeModel(game.getModel(), seed);
        for (int i = 0; i < numberOfGames; i++) {
            ((AbstractGame) game).endGame();
            nextMove();
        }
    }

}
