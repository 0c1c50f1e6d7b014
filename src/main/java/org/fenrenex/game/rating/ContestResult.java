package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * This interface represents the result of a group of players contesting each
 * other. A ContestResult is passed to a RatingCalculator to update the ratings.
 */
public interface ContestResult extends Serializable {

    /**
     * Number of teams in this game.
     */
    int getTeamCount();

    /**
     * Number of seats in this game.
     */
    int getSeatCount();

    /**
     * Give a seat number, return the associated team.
     */
    int getTeam(int seat);

    /**
     * Return the outcome when team1 is compared to team2.
     */
    Outcome getOutcome(int team1, int team2);

    /**
     * Return the outcome when this result is compared to another result for the same team.
     */
    Outcome getOutcome(ContestResult contestResult, int team1);

    /**
     * Text of the team's score as shown to players.
     */
    String getScoreDisplay(int team);

    String toString();

    /**
     * Whether the result is consistent; the default implementation always accepts.
     */
    boolean verify();
}
