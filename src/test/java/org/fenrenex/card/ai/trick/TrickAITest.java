package org.fenrenex.card.ai.trick;

import static org.junit.Assert.assertEquals;

import java.util.HashSet;
import java.util.Set;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.card.ai.CardNormalizer;
import org.fenrenex.card.ai.TrumpCardNormalizer;
import org.fenrenex.util.RandomGenerator;
import org.junit.Test;

/**
 * A plain four-seat trick game handed in by the caller: follow the led suit, the highest card of
 * it wins, seats 0/2 play against 1/3 and score their tricks.
 * <p>
 * The position: two tricks left; seat 1 led 2H, partner seat 2 took it with AH, seat 3 played 3H;
 * seat 0, last, holds KH 5H. Keeping KH wins the last heart trick, so 5H is the card to play.
 */
public class TrickAITest {

    /**
     * Keeps each seat's trick count beside the solver's state.
     */
    static class TallyState extends TrickDoubleDummyState {
        final int[] won = new int[4];

        TallyState() {
            super(4);
        }

        @Override
        public void copyFrom(TrickDoubleDummyState other) {
            super.copyFrom(other);
            // A copy must carry the tallies too, or evaluate would score it by whatever counts it
            // held before.
            System.arraycopy(((TallyState) other).won, 0, won, 0, 4);
        }
    }

    static class PlainSolver extends TrickDoubleDummySolver {
        PlainSolver(CardNormalizer normalizer) {
            super(normalizer, 4);
        }

        private TrumpCardNormalizer normalizer() {
            return (TrumpCardNormalizer) getNormalizer();
        }

        @Override
        protected TrickDoubleDummyState newState(int seatCount) {
            return new TallyState();
        }

        @Override
        protected long getLegalCards(TrickDoubleDummyState state) {
            long hand = state.getHand(state.getCurPlayer());
            // In a game without trumps only the led suit wins, so the winning card's suit is the
            // suit to follow; the leader is free.
            long follow = state.getCurPlayer() == state.getLeader() ? 0
                    : normalizer().getCardsWithSameSuit((int) hand, (int) state.getTrickWinningCard());
            // A seat void in that suit may play any card.
            return follow != 0 ? follow : hand;
        }

        @Override
        protected boolean isBetterCard(long card, long winningCard) {
            // Each card is a single bit, so its trailing zeros give the normalizer's number;
            // off-suit cards never count as better.
            return normalizer().isBetterNumber(Long.numberOfTrailingZeros(card), Long.numberOfTrailingZeros(winningCard));
        }

        @Override
        protected void trickFinished(TrickDoubleDummyState state) {
            super.trickFinished(state);
            ((TallyState) state).won[state.getTrickWinningPlayer()]++;
        }

        @Override
        protected int[] evaluate(TrickDoubleDummyState state) {
            int[] won = ((TallyState) state).won;
            // Both partners get their side's tricks: seats 0 and 2 against 1 and 3.
            return new int[] { won[0] + won[2], won[1] + won[3], won[0] + won[2], won[1] + won[3] };
        }
    }

    /** No clubs are in play, so the normalizer's trump suit is idle: a no-trump game. */
    private final TrumpCardNormalizer normalizer = new TrumpCardNormalizer(new Cards("KH 5H QS 4H 6H 2H AH 3H"),
            Suit.CLUBS);

    /**
     * Indexed by seat: seat 0 has not played yet, seat 1 led 2H, seat 2 played AH, seat 3 played
     * 3H.
     */
    private final Cards trick = new Cards(". 2H AH 3H");

    private CardAIState state(Cards... hands) {
        CardAIState state = new CardAIState(normalizer, hands.length);
        // Seat 1 led the current trick, and seat 0 is the last to play to it.
        state.setTrickStarter(1);
        state.setCurPlayer(0);
        // The current trick plus one more, matching seat 0's two cards and one card for each other
        // seat.
        state.setTricksLeft(2);
        for (int seat = 0; seat < hands.length; seat++) {
            state.setPossibleCards(seat, normalizer.getCardSet(hands[seat]));
        }
        return state;
    }

    @Test
    public void solverDucksToKeepTheWinner() {
        PlainSolver solver = new PlainSolver(normalizer);
        Cards[] hands = { new Cards("KH 5H"), new Cards("QS"), new Cards("4H"), new Cards("6H") };
        TrickDoubleDummyState start = solver.createDoubleDummyState(state(hands), hands, trick);
        assertEquals(2, start.getTrickWinningPlayer());

        int[] result = solver.findBestCard(start, 2);
        assertEquals(Card._5H, solver.getBestCard());
        // Two tricks for seats 0 and 2: AH takes this one and KH the last.
        assertEquals(2, solver.getBestValue());
        assertEquals(2, result[0]);
        // with KH gone, 6H takes the last trick; seat 1's QS does not follow suit and cannot win
        assertEquals(1, solver.getValue(normalizer.getCardNumber(Card._KH)));
    }

    @Test
    public void robotPicksTheBestCardOverAllDeals() {
        TrickRobot robot = new TrickRobot(100000) {
            @Override
            protected TrickDoubleDummySolver newDoubleDummySolver(CardNormalizer normalizer, int playerCount) {
                return new PlainSolver(normalizer);
            }
        };
        Cards unseen = new Cards("QS 4H 6H");
        // The same unseen cards are given to every other seat, so the robot deals them out among
        // those seats.
        Cards[] hands = { new Cards("KH 5H"), unseen, unseen, unseen };
        // A fixed seed keeps the deals, and so the result, repeatable.
        assertEquals(Card._5H, robot.getBestMove(new RandomGenerator(7), normalizer, 2, hands, 1, 0, trick));
        // a later position on the same robot: totals of the first must not carry over
        Cards others = new Cards("QS 6H AH");
        hands = new Cards[] { hands[0], others, others, others };
        assertEquals(Card._KH, robot.getBestMove(new RandomGenerator(7), normalizer, 2, hands, 1, 0, new Cards(". 2H 3H 4H")));
    }

    /** Seat 3 showed out of spades, so it cannot hold QS; seat 0's hand is known. */
    @Test
    public void distributorsDealOnlyWhatIsPossible() {
        Cards unseen = new Cards("QS 4H 6H");
        // Seat 3 may hold only 4H or 6H, which keeps QS from it.
        CardAIState state = state(new Cards("KH 5H"), unseen, unseen, new Cards("4H 6H"));
        long known = normalizer.getCardSet(new Cards("KH 5H"));
        long all = known | normalizer.getCardSet(unseen);
        Set<Long> seat1Cards = new HashSet<>();
        CardsDistributionProcessor check = hands -> {
            long dealt = 0;
            for (int seat = 0; seat < 4; seat++) {
                assertEquals(0, hands[seat] & ~state.getPossibleCards(seat));
                // Every seat gets exactly its card count, no card is dealt twice, and every card
                // is dealt.
                assertEquals(state.getCardCount(seat), Long.bitCount(hands[seat]));
                assertEquals(0, dealt & hands[seat]);
                dealt |= hands[seat];
            }
            assertEquals(known, hands[0]);
            assertEquals(all, dealt);
            seat1Cards.add(hands[1]);
        };

        RandomCardsDistributor random = new RandomCardsDistributor(normalizer, 3L);
        // Forty deals are enough for seat 1 to get each of its three possible cards.
        random.setMaxDistCount(40);
        random.forEachDistribution(state, check);
        assertEquals(3, seat1Cards.size());

        CardsDistributionCounter counter = new CardsDistributionCounter();
        new CompleteCardsDistributor().forEachDistribution(state, counter);
        new CompleteCardsDistributor().forEachDistribution(state, check);
        // Seat 3 takes 4H or 6H, then seats 1 and 2 split the other two with QS two ways: 2 × 2 =
        // 4.
        assertEquals(4, counter.getCount());

        // seat 3 must hold 4H, so 4H goes to no other seat
        state.setPossibleCards(3, normalizer.getCardSet(new Cards("4H")));
        counter.resetCount();
        new CompleteCardsDistributor().forEachDistribution(state, counter);
        new CompleteCardsDistributor().forEachDistribution(state, check);
        // With 4H fixed to seat 3, only QS and 6H are split between seats 1 and 2: 2 ways.
        assertEquals(2, counter.getCount());

        // three seats: seats 1 and 2 take one each of QS 4H 6H
        counter.resetCount();
        new CompleteCardsDistributor().forEachDistribution(state(new Cards("KH 5H"), unseen, unseen), counter);
        // Three cards to two seats of one card each, the third left over, gives 3 × 2 = 6.
        assertEquals(6, counter.getCount());
    }
}
