/*
 * Pairs a user id and user name with that player's contest result, all fixed at construction, for
 * sorting with PlayerContestResultComparator.
 */
package org.fenrenex.game.rating;

public class PlayerContestResult {

	private final int userId;

	private final String userName;

	private final ContestResult result;

	public PlayerContestResult(int userId, String userName, ContestResult result) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.result = result;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public ContestResult getResult() {
		return result;
	}

}
