/*
 * Holds one point total per team and derives outcomes from them, both between two teams of one
 * result and for one team across two results. Seats map to teams by modulo. The pairwise outcome
 * feeds calcComparisonPoints. The methods that compare two results differ in what they measure:
 * the difference to the other team, raw points, win/tie/loss points, or the point saldo. Each of
 * them casts the other result to BasicContestResult.
 */
package org.fenrenex.game.rating;

public abstract class BasicContestResult implements ContestResult {

    private static final long serialVersionUID = -2969853565236940531L;

    /**
     * Set only by the constructors that take counts; the one-argument form uses the team count as
     * seat count.
     */
    private int seatCount;

    /**
     * points per team
     */
    private long[] teamPoints;

    public BasicContestResult(int seatCount, int teamCount) {
        this.seatCount = seatCount;
        this.teamPoints = new long[teamCount];
    }

    public BasicContestResult(int teamCount) {
        this(teamCount, teamCount);
    }

    public BasicContestResult() {
        super();
    }

    public void setTeamPoints(int team, long points) {
        teamPoints[team] = points;
    }

    public long getTeamPoints(int team) {
        return teamPoints[team];
    }

    @Override
    public int getTeam(int seat) {
        // Seats cycle through the teams: with 4 seats and 2 teams, seats 0 and 2 belong to team 0
        // and seats 1 and 3 to team 1.
        return seat % teamPoints.length;
    }

    @Override
    public int getSeatCount() {
        return seatCount;
    }

    @Override
    public int getTeamCount() {
        return teamPoints.length;
    }

    /**
     * This is the default outcome comparison.
     */
    @Override
    public Outcome getOutcome(int team1, int team2) {
        long[] tp = teamPoints;
        long points1 = tp[team1];
        long points2 = tp[team2];

        if (points1 > points2)
            return Outcome.WIN;
        else if (points1 < points2)
            return Outcome.LOSS;
        return Outcome.TIE;
    }

    /**
     * Used for comparing ContestResults for the same seated team
     */
    @Override
    public Outcome getOutcome(ContestResult contestResult, int team) {
        // Measures team against team (team + 1) % 2, so team 0 is taken against team 1 and team 1
        // against team 0. Example: 50 to 30 here gives 20, the other result's 40 to 10 gives 30,
        // so this returns LOSS.
        BasicContestResult other = (BasicContestResult) contestResult;

        // first find out our point diff
        int other_team = (team + 1) % 2;
        long[] tp = teamPoints;
        long ourDiff = tp[team] - tp[other_team];

        // compare with other contest result
        long[] otp = other.teamPoints;
        long otherDiff = otp[team] - otp[other_team];

        if (ourDiff > otherDiff)
            return Outcome.WIN;
        else if (ourDiff < otherDiff)
            return Outcome.LOSS;
        return Outcome.TIE;
    }

    /**
     * Only win/tie/loss against the other teams counts here, not the margins.
     */
    protected Outcome getOutcomeCompareWinLossCount(ContestResult contestResult, int team) {
        BasicContestResult other = (BasicContestResult) contestResult;

        // first find out our point
        int ourPoints = calcComparisonPoints(this, team);

        // compare with other contest result
        int otherPoints = calcComparisonPoints(other, team);

        if (ourPoints > otherPoints)
            return Outcome.WIN;
        else if (ourPoints < otherPoints)
            return Outcome.LOSS;
        return Outcome.TIE;
    }

    /**
     * Raw points of the same team in both results, ignoring the opponents' points.
     */
    protected Outcome getOutcomeComparePoints(ContestResult contestResult, int team) {
        BasicContestResult other = (BasicContestResult) contestResult;
        long ourPoints = getTeamPoints(team);
        long otherPoints = other.getTeamPoints(team);
        if (ourPoints > otherPoints)
            return Outcome.WIN;
        else if (ourPoints < otherPoints)
            return Outcome.LOSS;
        return Outcome.TIE;
    }

    /**
     * Own points minus every other team's: with points 10, 4 and 3, team 0 has 3 and team 1 has
     * -9.
     */
    public long getPointSaldo(int team) {
        long sum = getTeamPoints(team);
        int cnt = getTeamCount();
        for (int i = 0; i < cnt; i++) {
            if (i != team)
                sum -= getTeamPoints(i);
        }
        return sum;
    }

    /**
     * Compares the team's saldo in this result with its saldo in the other result, so a bigger
     * lead wins even with fewer points.
     */
    public Outcome getOutcomeTeamSaldo(ContestResult contestResult, int team) {

        // first find out our point diff
        long ourSaldo = getPointSaldo(team);

        // compare with other contest result
        long other = ((BasicContestResult) contestResult).getPointSaldo(team);

        if (ourSaldo > other)
            return Outcome.WIN;
        else if (ourSaldo < other)
            return Outcome.LOSS;
        return Outcome.TIE;
    }

    /**
     * just calc the win-tie-loss comparison points
     * 
     * @param result the contest result to evaluate
     * @param team the team to count the points for
     * @return 2 points per win and 1 point per tie against every other team
     */
    public static int calcComparisonPoints(BasicContestResult result, int team) {
        int teamCount = result.getTeamCount();
        int points = 0;
        // Example: points 10, 10 and 5 give team 0 a tie with team 1 and a win over team 2, so 3
        // points.
        for (int i = 0; i < teamCount; i++) {
            if (i == team)
                continue;
            Outcome outcome = result.getOutcome(team, i);
            switch (outcome) {
            case WIN:
                points += 2;
                break;
            case LOSS:
                break;
            case TIE:
                points += 1;
                break;
            }
        }
        return points;
    }

    @Override
    public String getScoreDisplay(int team) {
        // Integer division by 1,000,000 drops the fraction, so 2,500,000 shows as "2".
        return String.valueOf(teamPoints[team] / 1000000L);
    }

    @Override
    public String toString() {
        // Shows only team 0's points, scaled as in getScoreDisplay.
        return String.valueOf(teamPoints[0] / 1000000L);
    }

    @Override
    public boolean verify() {
        // No check is made here, so every result passes.
        return true;
    }
}
