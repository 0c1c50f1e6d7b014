/*
 * Chooses a card for the current player by sampling possible deals of the unseen cards and solving
 * each deal double-dummy. getBestMove builds the state and the solver, then passes itself to a
 * distributor, which calls processCardDistribution once per deal. Each of those calls solves the
 * deal to a limited depth and adds each scored card's value to per-card totals. findBestCard then
 * returns the legal card with the highest summed score. Subclasses supply the solver through
 * newDoubleDummySolver.
 */
package org.fenrenex.card.ai.trick;

import java.util.Arrays;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.ai.CardNormalizer;
import org.fenrenex.card.ai.TrumpCardNormalizer;
import org.fenrenex.util.RandomGenerator;

public abstract class TrickRobot implements CardsDistributionProcessor
{

    private static final boolean TIMINGS = false;
    
    private static final boolean VERBOSE = false;

    /**
     * Indexed by how many cards the current player holds (0 to 13); each value is how many tricks
     * past the current one the solver searches, so a 3-card hand searches 3 tricks ahead and a
     * 13-card hand only 1.
     */
    private static final int[] MAX_TRICKS_PER_CARD_COUNT = { 1, 1, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 1, 1 };

    /**
     * Per card number (0 to 51), how many deals produced a score for that card in the current
     * getBestMove call.
     */
    private final int[] countPerCard;

    /**
     * Per card number, the sum of those scores; it is compared only where the matching count is
     * positive.
     */
    private final int[] scorePerCard;

    private TrickDoubleDummyState doubleDummyState;

    private TrickDoubleDummySolver solver;

    private CardNormalizer normalizer;

    /**
     * Step budget for random sampling; once totalSteps reaches it, the random distributor stops.
     */
    private final int maxSteps;

    private int totalSteps;

    /**
     * Deals processed in the current call; random sampling also stops after more than 1000 of
     * them.
     */
    private int distCount;

    public TrickRobot(int maxSteps)
    {
        super();
        this.maxSteps = maxSteps;
        this.countPerCard = new int[52];
        this.scorePerCard = new int[52];
    }

    protected abstract TrickDoubleDummySolver newDoubleDummySolver(CardNormalizer normalizer, int playerCount);

    public Card getBestMove(RandomGenerator rand, CardNormalizer normalizer, int tricksLeft, Cards[] hands,
            int trickStarter, int curPlayer, Cards trickPlayed)
    {
        System.currentTimeMillis();

        this.normalizer = normalizer;

        // With two or fewer tricks left, every possible deal is enumerated; otherwise deals are
        // drawn at random from the generator's seed until isDone returns true, which reads
        // totalSteps and distCount as processCardDistribution updates them.
        CardsDistributor distributor = (tricksLeft <= 2) ? new CompleteCardsDistributor() :
            new RandomCardsDistributor(normalizer, rand.getSeed())
            {
                @Override
                protected boolean isDone()
                {
                    return totalSteps >= maxSteps || distCount > 1000;
                }
            };

        Cards curPlayerCards = hands[curPlayer];

        // sanity check
        if (tricksLeft - curPlayerCards.size() > 1)
        {
            throw new RuntimeException("Size mismatch: expected " + tricksLeft + ", got: " + curPlayerCards.size()
                    + " - " + curPlayerCards);
        }

        // The solver has to exist before createState runs, because createState converts each hand
        // through solver.getCardSet.
        solver = newDoubleDummySolver(normalizer, hands.length);

        CardAIState state = createState(tricksLeft, hands, trickStarter, curPlayer);

        doubleDummyState = solver.createDoubleDummyState(state, null, trickPlayed);

        distCount = 0;

        totalSteps = 0;
        // Both tallies are cleared before sampling, so findBestCard sees only this call's deals.
        Arrays.fill(countPerCard, 0);
        Arrays.fill(scorePerCard, 0);
        distributor.forEachDistribution(state, this);

        // countPerCard and scorePerCard are cleared above, so only this call's deals are scored.
        return findBestCard(state.getPossibleCards(curPlayer));
    }

    protected CardAIState newAIState(CardNormalizer normalizer, int playerCount)
    {
        return new CardAIState(normalizer, playerCount);
    }

    protected CardAIState createState(int tricksLeft, Cards[] hands, int trickStarter, int curPlayer)
    {
        int playerCount = hands.length;

        CardAIState stateInfo = newAIState(normalizer, playerCount);

        stateInfo.setTrickStarter(trickStarter);
        stateInfo.setCurPlayer(curPlayer);
        stateInfo.setTricksLeft(tricksLeft);

        for (int i = 0; i < playerCount; i++)
        {
            stateInfo.setPossibleCards(i, solver.getCardSet(hands[i]));
        }

        return stateInfo;
    }

    @Override
    public void processCardDistribution(long[] hands)
    {
        distCount++;

        int playerCount = hands.length;

        // The union of all hands becomes the set of cards still in play for this deal.
        long allLeft = 0;
        for (int i = 0; i < playerCount; i++)
        {
            doubleDummyState.setHand(i, hands[i]);
            allLeft |= hands[i];
        }
        doubleDummyState.setCardsLeft(allLeft);

        int hand = Long.bitCount(hands[doubleDummyState.getCurPlayer()]);

        // search depth depends on how many cards the current player still holds
        solver.findBestCard(doubleDummyState, doubleDummyState.getTrick() + MAX_TRICKS_PER_CARD_COUNT[hand]);

        long curr = hands[doubleDummyState.getCurPlayer()];
        while (curr != 0)
        {
            // Isolates the lowest set bit: for curr = 0b1100, -curr & curr is 0b0100; the next
            // line clears that bit, so each card is visited once, lowest number first.
            long nextCard = (-curr) & curr;
            curr &= ~nextCard;

            int cardNumber = TrumpCardNormalizer.getNumberFromMask(nextCard);
            int partialScore = solver.getValue(cardNumber);

            // A value of Integer.MIN_VALUE gives the card no score for this deal, so it adds to
            // neither the count nor the sum.
            if (partialScore != Integer.MIN_VALUE)
            {
                countPerCard[cardNumber]++;
                scorePerCard[cardNumber] += partialScore;
            }
        }

        // Adds the solver's step count to the running total that the random distributor's isDone
        // checks.
        totalSteps += solver.getSteps();
    }

    protected Card findBestCard(long possibleCards)
    {
        int bestScore = Integer.MIN_VALUE;
        long bestCard = -1;

        long curr = possibleCards;
        while (curr != 0)
        {
            long nextCard = (-curr) & curr;
            curr &= ~nextCard;

            int cardNumber = TrumpCardNormalizer.getNumberFromMask(nextCard);
            // The strict greater-than keeps the first card among equal totals, which is the lowest
            // card number, since bits are taken lowest first; a card never scored in any deal is
            // skipped.
            if (countPerCard[cardNumber] > 0 && scorePerCard[cardNumber] > bestScore)
            {
                bestCard = cardNumber;
                bestScore = scorePerCard[cardNumber];
            }
        }

        // No card in possibleCards was scored in any deal.
        if (bestCard == -1)
        {
            return null;
        }

        return normalizer.getCardFromMask(1L << (int) bestCard);
    }

    public int getTotalSteps()
    {
        return totalSteps;
    }
}
