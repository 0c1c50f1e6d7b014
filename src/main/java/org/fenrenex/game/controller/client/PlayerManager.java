package org.fenrenex.game.controller.client;

import org.fenrenex.event.SubscriptionManager;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableListener;
import org.fenrenex.game.table.TableModel;

/**
 * The PlayerManager class is responsible for monitoring player activity and
 * updating player information.
 * 
 *
 */
public abstract class PlayerManager {

	private final SubscriptionManager subscriptions;

	/**
	 * Calls the abstract setPlayer during construction, before subclass fields are initialised, so
	 * implementations must not depend on their own field initialisers.
	 */
	public PlayerManager(ControllerContext context) {
		subscriptions = new SubscriptionManager();

		managePlayerNames(context);
	}

	private void managePlayerNames(ControllerContext context) {
		// Monitor players sitting down or leaving the table.

		GameModel model = context.getModel();
		TableModel tableModel = model.getPublicModel().getTableModel();

		// Seed player info.

		int seatCount = model.getSeatCount();

		// Seeds every seat from 0 to seatCount - 1 from the current table state; an empty seat is
		// passed as whatever the table reports for it.
		for (int seat = 0; seat < seatCount; seat++) {
			setPlayer(seat, tableModel.getPlayerInfo(seat));
		}

		// Add table listener for updating player information.

		TableListener listener = createTableListener();

		subscriptions.add(tableModel.subscribeTableListener(listener));
	}

	private TableListener createTableListener() {
		return new TableListener() {
			@Override
			public void playerAdded(PlayerInfo playerInfo, int seat, PlayerOptions options) {
				setPlayer(seat, playerInfo);
			}

			// A vacated seat is reported as null, matching the setPlayer contract.
			@Override
			public void playerRemoved(PlayerInfo playerInfo, int seat) {
				setPlayer(seat, null);
			}
		};
	}

	public void dispose() {
		subscriptions.cancelSubscriptions();
	}

	/**
	 * Updates the player information and visualization for the specified seat.
	 * 
	 * @param seat
	 *            the player's seat.
	 * @param player
	 *            the player's info, or <code>null</code> if a player vacated
	 *            the seat.
	 */
	protected abstract void setPlayer(int seat, PlayerInfo player);

}
