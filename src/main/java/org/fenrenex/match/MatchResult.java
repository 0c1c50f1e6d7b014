package org.fenrenex.match;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.json.JSonMapper;

/**
 * One peer's outcome for a match: overall result plus per-game results and moves, kept at matching
 * indexes.
 */
public class MatchResult implements Serializable, Cloneable {

	/**
	 * Generated key.
	 */
	private static final long serialVersionUID = -1603165470354872265L;

	/**
	 * The match Id.
	 */
	private int matchId;

	/**
	 * The user ID.
	 */
	private int userId;

	/**
	 * The user name.
	 */
	private String userName;

	/**
	 * The contest result.
	 */
	private ContestResult matchResult;

	/**
	 * The date when the match was completed.
	 */
	private Date completedAt;

	/**
	 * The gameContestResults
	 */
	private List<ContestResult> gameResults;

	/**
	 * The moves for each game.
	 */
	private List<List<PlayerMove>> gameMoves;

	public MatchResult(int matchId, int userId) {
		this.matchId = matchId;
		this.userId = userId;
		gameResults = new ArrayList<ContestResult>();
		// Results and moves grow together through addGameResult, keeping index i of both for the
		// same game.
		gameMoves = new ArrayList<List<PlayerMove>>();
	}

	/**
	 * Leaves the lists null; getGameCount and addGameResult throw until they are set.
	 */
	public MatchResult() {
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow clone: the result and move lists are shared with the copy.
		return super.clone();
	}

	public int getMatchId() {
		return matchId;
	}

	public void setMatchId(int matchId) {
		this.matchId = matchId;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public ContestResult getMatchResult() {
		return matchResult;
	}

	public void setMatchResult(ContestResult result) {
		this.matchResult = result;
	}

	public Date getCompletedAt() {
		return completedAt;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public int getGameCount() {
		return gameResults.size();
	}

	/**
	 * Get a specific game-result
	 * 
	 * @param index: 0..gameCount-1
	 * @return the game result, or null if the index is beyond the game count
	 */
	public ContestResult getGameResult(int index) {
		if (index < gameResults.size()) {
			return gameResults.get(index);
		} else {
			return null;
		}
	}

	public List<PlayerMove> getMoves(int index) {
		// Unlike getGameResult, an index past the end throws instead of returning null.
		return gameMoves.get(index);
	}

	/**
	 * Replaces only the moves; the caller must keep them aligned with the game results.
	 */
	public void setMoves(List<List<PlayerMove>> moves) {
		this.gameMoves = moves;
	}

	public void addGameResult(ContestResult result, List<PlayerMove> moves) {
		gameResults.add(result);
		gameMoves.add(moves);
	}

	/**
	 * Verify game and match contests results. Moves are not verified.
	 */
	public boolean verify() {
		if (matchResult == null) {
			System.err.println("missing match result");
			return false;
		}
		// A null game result fails verification before any later game is checked.
		for (ContestResult game : gameResults) {
			if (game == null) {
				System.err.println("missing game result");
				return false;
			}
			if (!game.verify()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		try {
			// Renders as JSON; a mapping failure is rethrown unchecked.
			return new JSonMapper().toJSon(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
