/*
 * Immutable pair of a game action and the seat it applies to. Controllers post these to the
 * initiative lock, and players waiting on the lock match them by seat.
 */
package org.fenrenex.game.test;

public class PlayerAction
{

	private final GameAction action;

	private final int seat;

	public PlayerAction(final GameAction action, final int seat)
	{
		super();
		this.action = action;
		this.seat = seat;
	}

	public GameAction getAction()
	{
		return action;
	}

	public int getSeat()
	{
		return seat;
	}

	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append("PlayerAction[");
		builder.append("seat=");
		builder.append(seat);
		builder.append(",");
		builder.append("action=");
		builder.append(action);
		builder.append("]");
		return builder.toString();
	}

}
