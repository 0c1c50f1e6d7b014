/*
 * Holds a game's hidden model, public model and one private model per seat, with optional per-seat
 * local models created on first use. The seat count is the private-model array's length. Stage,
 * options, moves and player names are read through the public model and its table model. Listener
 * helpers are transient and rebuilt after deserialization. reseed and syncRandomGenerators act on
 * the hidden generator and every seat's private generator together, and toString renders the model
 * as JSON.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.GameStopListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.json.JSonMapper;
import org.fenrenex.util.RandomGenerator;

/**
 * Base class for game models. Implements all the field handling.
 */
public abstract class GameModelImpl<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel> implements GameModel<Hidden, Public, Private>, Serializable {

	/** For Serializable. */
	private static final long serialVersionUID = -7862342959717149223L;

	private Hidden hiddenModel;

	private Public publicModel;

	/**
	 * Indexed by seat; its length defines the seat count and bounds every seat argument.
	 */
	private Private[] privateModels;

	/**
	 * Not serialized; readObject recreates both helpers, so subscriptions do not survive
	 * serialization.
	 */
	private transient EventHelper<ModelUpdateListener> updateHelper;

	private transient EventHelper<GameStopListener> stopHelper;

	/**
	 * Null until the first setLocalModel call, and serialized with the model.
	 */
	private LocalModel[] localModels;

	protected GameModelImpl() {
		super();
		// Both constructors reach this call, so the listener helpers always exist after
		// construction.
		initializeTransients();
	}

	public GameModelImpl(Hidden hiddenModel, Public publicModel,
			Private[] privateModels) {
		this();
		this.hiddenModel = hiddenModel;
		this.publicModel = publicModel;
		// Stores the caller's array itself, so later changes to it show up in this model.
		this.privateModels = privateModels;
	}

	private void initializeTransients() {
		updateHelper = new EventHelper<ModelUpdateListener>(
				ModelUpdateListener.class);
		stopHelper = new EventHelper<GameStopListener>(GameStopListener.class);
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		// defaultReadObject restores the serialized fields, then the transient helpers, which
		// arrive null, are rebuilt.
		initializeTransients();
	}

	@Override
	public Subscription subscribeModelUpdateListener(ModelUpdateListener listener) {
		return updateHelper.subscribe(listener);
	}

	@Override
	public void fireModelUpdate() {
		updateHelper.getDelegate().modelUpdate();
	}

	@Override
	public Subscription subscribeGameStopListener(GameStopListener listener) {
		return stopHelper.subscribe(listener);
	}

	@Override
	public void fireGameStopped() {
		stopHelper.getDelegate().gameStopped();
	}

	@Override
	public void fireGameContinued() {
		stopHelper.getDelegate().gameContinued();
	}

	@Override
	public Hidden getHiddenModel() {
		return hiddenModel;
	}

	@Override
	public Public getPublicModel() {
		return publicModel;
	}

	@Override
	public Private getPrivateModel(int seat) {
		return privateModels[seat];
	}

	@Override
	public int getSeatCount() {
		return privateModels.length;
	}

	public TableModel getTableModel() {
		return publicModel.getTableModel();
	}

	@Override
	public GameOptions getGameOptions() {
		// Requires both the public model and its table model to be set.
		return getTableModel().getGameOptions();
	}

	@Override
	public Stage getStage() {
		return getPublicModel().getStage();
	}

	public StageCounter getStageCounter() {
		return getPublicModel().getStageCounter();
	}

	@Override
	public void setHiddenModel(Hidden hiddenModel) {
		this.hiddenModel = hiddenModel;
	}

	@Override
	public void setPublicModel(Public publicModel) {
		this.publicModel = publicModel;
	}

	@Override
	public void setPrivateModel(int seat, Private model) {
		privateModels[seat] = model;
	}

	@Override
	public LocalModel getLocalModel(int seat) {
		// Returns null for every seat until a local model has been set.
		return localModels == null ? null : localModels[seat];
	}

	@Override
	public void setLocalModel(int seat, LocalModel model) {
		if (localModels == null) {
			// Created on the first set with one slot per seat, which requires the private models
			// to be set already.
			localModels = new LocalModel[getSeatCount()];
		}
		localModels[seat] = model;
	}

	@Override
	public void syncRandomGenerators() {
		// The hidden generator gets a minor sync, each seat's private generator a major sync.
		hiddenModel.getRandomGenerator().minorSync();
		int length = getSeatCount();
		for (int i = 0; i < length; i++) {
			privateModels[i].getRandomGenerator().majorSync();
		}
	}

	public String getPlayerName(int seat) {
		TableModel tm = getPublicModel().getTableModel();
		PlayerInfo info = tm.getPlayerInfo(seat);
		// Seats without player info are shown as "-".
		return info == null ? "-" : info.getName();
	}

	public RandomGenerator getRandomGenerator() {
		return hiddenModel.getRandomGenerator();
	}

	@Override
	public void reseed(GameSeed gameSeed) {
		// The hidden generator takes the hidden seed and each seat's generator takes that seat's
		// player seed, so the seed must cover every seat.
		hiddenModel.getRandomGenerator().setInitialSeed(gameSeed.getHiddenSeed());
		for (int seat = 0, count = privateModels.length; seat < count; seat++) {
			RandomGenerator rg = privateModels[seat].getRandomGenerator();
			rg.setInitialSeed(gameSeed.getPlayerSeed(seat));
		}
	}

	@Override
	public PlayerMove getLastMove() {
		return publicModel.getLastMove();
	}

	@Override
	public List<PlayerMove> getPastMoves() {
		return getPublicModel().getPastMoves();
	}

	@Override
	public void setTargetStage(Stage stage) {
		publicModel.setTargetStage(stage);
	}

	@Override
	public Stage getTargetStage() {
		return publicModel.getTargetStage();
	}

	@Override
	public String toString() {
		final JSonMapper mapper = new JSonMapper();
		try {
			return mapper.toJSon(this);
		} catch (final IOException e) {
			// The JSON mapper's IOException is rethrown unchecked, so toString never declares a
			// checked exception.
			throw new RuntimeException(e);
		}
	}
}
