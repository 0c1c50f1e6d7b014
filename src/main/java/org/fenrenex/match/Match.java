package org.fenrenex.match;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.PlayerContestResult;
import org.fenrenex.util.SoftwareVersion;

/**
 * A playable match and the per-peer results recorded for it.
 */
public class Match implements Serializable {

	/**
	 * Generated key.
	 */
	private static final long serialVersionUID = -8200186670742017414L;

	/**
	 * The id of this instance.
	 */
	private int matchId;

	/**
	 * The id of the game.
	 */
	private long variantId;

	/**
	 * The software version.
	 */
	private SoftwareVersion version;

	/**
	 * The game seed to use for the game
	 */
	private GameSeed seed;

	/**
	 * The current state of the game.
	 */
	private MatchState state;

	/**
	 * The timestamp when the match was created.
	 */
	private Date created;

	/**
	 * If the match was closed, the time stamp indicating it.
	 */
	private Date closed;

	/**
	 * If the match was archived, the time stamp indicating it.
	 */
	private Date archived;

	/**
	 * The number of times the match was dispensed.
	 */
	private int dispenseCount;

	/**
	 * The number of times the match was opened.
	 */
	private int openCount;

	/**
	 * The results of the various peers
	 */
	private List<MatchResult> results;

	/**
	 * A new match starts NEW, created now, with a null results list until setResults is called.
	 */
	public Match(int id, long variantId, SoftwareVersion version, GameSeed seed) {
		this.matchId = id;
		this.variantId = variantId;
		this.version = version;
		this.seed = seed;
		state = MatchState.NEW;
		created = new Date();
	}

	public Match(int matchId, long variantId, SoftwareVersion version, GameSeed seed, MatchState state, Date created,
			Date closed, Date archived, int dispenseCount, int openCount, List<MatchResult> results) {
		super();
		this.matchId = matchId;
		this.variantId = variantId;
		this.version = version;
		this.seed = seed;
		this.state = state;
		this.created = created;
		this.closed = closed;
		this.archived = archived;
		this.dispenseCount = dispenseCount;
		this.openCount = openCount;
		this.results = results;
	}

	/**
	 * Leaves every field unset, including the results list.
	 */
	public Match() {
	}

	public int getMatchId() {
		return matchId;
	}

	public long getVariantId() {
		return variantId;
	}

	public SoftwareVersion getVersion() {
		return version;
	}

	public void setState(MatchState state) {
		this.state = state;
	}

	public MatchState getState() {
		return state;
	}

	public Date getCreated() {
		return created;
	}

	public Date getClosed() {
		return closed;
	}

	public void setClosed(Date lastPlayed) {
		this.closed = lastPlayed;
	}

	public Date getArchived() {
		return archived;
	}

	public void setArchived(Date archived) {
		this.archived = archived;
	}

	public GameSeed getSeed() {
		return seed;
	}

	public int getDispenseCount() {
		return dispenseCount;
	}

	public void setDispenseCount(int count) {
		this.dispenseCount = count;
	}

	public int getOpenCount() {
		return openCount;
	}

	public void setOpenCount(int openCount) {
		this.openCount = openCount;
	}

	/**
	 * Throws NullPointerException while results is null, as after the short constructor.
	 */
	public void addResult(MatchResult result) {
		results.add(result);
	}

	public void setResults(List<MatchResult> results) {
		this.results = results;
	}

	/**
	 * Return all results.
	 */
	public List<MatchResult> getResults() {
		return results;
	}

	/**
	 * Return the number of peers.
	 */
	public int getPeerCount() {
		// Peer count equals the number of recorded results; throws if results is null.
		return results.size();
	}

	/**
	 * Return the peer result for a given index
	 * 
	 * @param index the peer index
	 */
	public MatchResult getPeerResult(int index) {
		return results.get(index);
	}

	/**
	 * Return the peer match results.
	 */
	public List<PlayerContestResult> getPeerMatchResults() {
		// Unlike getPeerGameResults, this does not check results for null.
		List<PlayerContestResult> peers = new ArrayList<PlayerContestResult>();
		for (MatchResult m : results) {
			peers.add(new PlayerContestResult(m.getUserId(), m.getUserName(), m.getMatchResult()));
		}
		return peers;
	}

	/**
	 * Return the peer game results for the game with a given index
	 */
	public List<PlayerContestResult> getPeerGameResults(int index) {
		// Peers without a game at this index are skipped, so positions need not match peer
		// indexes.
		List<PlayerContestResult> peers = new ArrayList<PlayerContestResult>();
		if (results != null) {
			for (MatchResult m : results) {
				ContestResult r = m.getGameResult(index);
				if (r != null) {
					peers.add(new PlayerContestResult(m.getUserId(), m.getUserName(), r));
				}
			}
		}
		return peers;
	}

	/**
	 * Return the game results of all peers for the game with a given index, null for peers with fewer games.
	 */
	public static List<ContestResult> getPeerGames(List<MatchResult> matchResults, int index) {
		// Keeps one entry per peer, null where the peer has fewer games, so positions stay aligned
		// with peers.
		List<ContestResult> peers = new ArrayList<ContestResult>();
		if (matchResults != null) {
			for (MatchResult m : matchResults) {
				if (m.getGameCount() > index) {
					peers.add(m.getGameResult(index));
				} else {
					peers.add(null);
				}
			}
		}
		return peers;
	}

	/**
	 * Return the PeerMatchResults
	 * 
	 * @param matchResults the results of all peers
	 */
	public static List<ContestResult> getPeerMatches(List<MatchResult> matchResults) {
		List<ContestResult> peers = new ArrayList<ContestResult>();
		if (matchResults != null) {
			for (MatchResult m : matchResults) {
				peers.add(m.getMatchResult());
			}
		}
		return peers;
	}

	/**
	 * All results must have both match and game results. Moves are not verified.
	 */
	public boolean verify() {
		// An empty result list verifies as true; a null one throws.
		for (MatchResult result : results) {
			if (!result.verify()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("Match: id=");
		b.append(matchId);
		b.append(",variant=");
		b.append(variantId);
		b.append(",version=");
		b.append(version);
		b.append(",state=");
		b.append(state);
		b.append("\n  seed=");
		b.append(seed);
		b.append("\n  created=");
		b.append(created);
		b.append(",closed=");
		b.append(closed);
		b.append(",archived=");
		b.append(archived);
		b.append("\n  dispensed=");
		b.append(dispenseCount);
		b.append(",open=");
		b.append(openCount);
		b.append("\n  Played before by:\n");
		if (results == null) {
			b.append("-");
		} else {
			for (MatchResult result : results) {
				b.append(result.toString());
				b.append("\n");
			}
		}
		return b.toString();
	}

	/**
	 * Create a new instance with all simple values shallow copied. This is not a deep copy as list are not copied but
	 * re-referenced.
	 */
	public Match createShallowCopy() {
		// The results list is shared, so adding a result to either match changes both.
		return new Match(matchId, variantId, version, seed, state, created, closed, archived, dispenseCount, openCount,
				results);
	}
}
