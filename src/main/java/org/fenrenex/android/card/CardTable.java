/*
 * Draws one hand per seat and lets the local player play a card by dragging it upward. The drag
 * callbacks, startPlayCard and animateDeleteSlot share myTurn and the pre-selected slot playIndex.
 * With pre-select on, a card dropped before the local turn is held and then played as soon as
 * startPlayCard is called. Card spots are resolved to sprites through the registered containers,
 * so cards can be flown between any two spots with optional turning and fading. A rotating pointer
 * sprite and a label highlight mark the active seat. The deck, robot icons and suit images are
 * static, so every table shares them.
 */
package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.paintable.Paintable;
import org.fenrenex.android.sprite.BitmapPaintable;
import org.fenrenex.android.sprite.CardMoveAnimation;
import org.fenrenex.android.sprite.FadeAnimation;
import org.fenrenex.android.sprite.LabelSprite;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.PaintableSprite;
import org.fenrenex.android.sprite.RotateAnimation;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.view.GameBoard;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.CardSpot;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.execute.ThrottledExecutor;

public class CardTable extends GameBoard
{
    /**
     * Seat of the local player. Drag handling, pre-selection and enabling or disabling dragging
     * only ever act on this hand.
     */
    protected static final int MY_SEAT = 0;

    // speed to move cards back to origin
    protected static final int REVERT_SPEED = 300;

    /**
     * Returning true accepts the card in the given slot. Returning false makes the table slide
     * that card back to its origin.
     */
    public interface PlayCardDelegate
    {

        boolean playCard(int slot);

    }

    /**
     * Indexed by seat. Each hand is also added to containers so that findContainer can resolve its
     * collection id ("hand", seat).
     */
    private Hand[] hands;

    private PlayCardDelegate playCardDelegate;

    /**
     * The first table constructed creates the deck through createDeck. Later instances reuse that
     * static deck, so their createDeck is never called.
     */
    private static boolean deckInitialized = false;

    private static Deck deck;

    private boolean myTurn;

    /**
     * Slot in the local hand that was dragged up while it was not the local turn, or -1 for none.
     * It is only set while preSelectEnabled is true.
     */
    private int playIndex = -1;

    private PaintableSprite pointerSprite;

    /**
     * Seat the pointer marks. It is -1 after clearActivePlayer and 0 before any seat is set.
     */
    private int activePlayer;

    /**
     * Static, so each constructor call with at least one player replaces this array for every
     * table.
     */
    private static Paintable[] robotIcon;

    /**
     * Lazy cache indexed by Suit ordinal. It is sized 4 to match the four suits the switch in
     * getSuitImage handles.
     */
    private static Paintable[] suitImages;

    private boolean preSelectEnabled;

    private static Paintable[] suitIcons;

    private List<CardContainer> containers;

    public CardTable(FenreNexActivity context, ThrottledExecutor executor, int nuPlayers)
    {
        super(context, executor);

        // The deck must exist before initialize, because initialize hands it to each Hand.
        if (deckInitialized == false)
        {
            deck = createDeck(context);
            deckInitialized = true;
        }

        initialize(executor, nuPlayers);
    }

    protected Deck createDeck(FenreNexActivity context)
    {
        return new Deck(context);
    }

    private void initialize(ThrottledExecutor executor, int nuPlayers)
    {
        // Created first because addContainer, called in the loop below, appends to it.
        containers = new ArrayList<CardContainer>();

        Resources resources = getResources();

        pointerSprite = createPointerSprite();
        getSpriteManager().addSprite(pointerSprite);

        hands = new Hand[nuPlayers];

        for (int ii = 0; ii < nuPlayers; ++ii)
        {
            CardCollectionId collectionId = new CardCollectionId("hand", ii);

            int frameDrawableId = R.drawable.g4a_name_frame;

            Drawable handHighlightDrawable = resources.getDrawable(frameDrawableId);

            hands[ii] = createHand(ii, collectionId, handHighlightDrawable);
            // Placeholder name until setPlayerName supplies one.
            hands[ii].getLabelSprite().setText("-");
            hands[ii].getLabelSprite().setTextSize(resources.getDimension(R.dimen.g4a_nameLabelSize));

            hands[ii].setDeck(deck);

            addContainer(hands[ii]);

        }

        if (nuPlayers > 0) {

            // Every seat starts out sharing the same Paintable instance until setRobotIcon
            // replaces a seat's entry.
            robotIcon = new Paintable[nuPlayers];

            Paintable prototype = new BitmapPaintable(resources, R.drawable.g4a_droid);

            robotIcon[0] = prototype;

            for (int ii = 1; ii < nuPlayers; ++ii) {
                robotIcon[ii] = robotIcon[0];
            }
        }

    }

    protected Hand createHand(int position, CardCollectionId collectionId, Drawable handHighlightDrawable)
    {
        return new Hand(collectionId, getResources(), getSpriteManager(), handHighlightDrawable, getHandOrientation(position));
    }

    public void setRobotIcon(int position, Paintable paintable)
    {
        robotIcon[position] = paintable;
    }

    protected Paintable getRobotIcon(int nu)
    {
        return robotIcon[nu];
    }

    public void setPreSelectEnabled(boolean enabled)
    {
        this.preSelectEnabled = enabled;
    }

    /**
     * Even seats get horizontal hands and odd seats vertical ones. With four players, seats 0 and
     * 2 are horizontal and seats 1 and 3 are vertical.
     */
    protected Hand.Orientation getHandOrientation(int position)
    {
        if (position % 2 == 0) {
            return Hand.Orientation.HORIZONTAL;
        } else {
            return Hand.Orientation.VERTICAL;
        }
    }

    public void setPlayCardDelegate(PlayCardDelegate playCardDelegate)
    {
        this.playCardDelegate = playCardDelegate;
    }

    /**
     * Returns false when there is no delegate or the delegate refuses the card. After an accepted
     * card, dragging is disabled only when pre-select is off; with it on, the hand stays draggable
     * so the next card can be pre-selected during other turns.
     */
    protected boolean playCard(int slot)
    {
        if (playCardDelegate == null) {
            return false;
        } else {

            if (playCardDelegate.playCard(slot)) {

                if (!preSelectEnabled) {
                    getHand(MY_SEAT).disableDragging();
                }
                return true;
            } else {
                return false;
            }
        }
    }

    protected void dragAborted(CardContainer container, int slot, Point origin)
    {
        // Clears any pre-selection, then slides the aborted card back.
        playIndex = -1;
        undoDrag(container, slot);
    }

    /**
     * When a new drag begins, a different pre-selected card is slid back, and the selection is
     * cleared in both cases. The dragged card gets a full drop shadow, which undoDrag later resets
     * to 0.
     */
    protected void dragStarted(CardContainer container, int slot)
    {
        if (preSelectEnabled) {
            if (playIndex != -1) {
                if (slot != playIndex) {
                    undoDrag(getHand(MY_SEAT), playIndex);
                }
                playIndex = -1;
            }
        }

        container.getSprite(slot).setDropShadowAlpha(255);
    }

    /**
     * The passed point counts as a play only when it lies more than a fifth of a card height above
     * the sprite's home spot, using integer division. Example: with card height 100 the threshold
     * is 20; home y 400 and point y 375 gives 25 and counts, while y 385 gives 15 and the card
     * slides back.
     */
    protected void dragDone(CardContainer container, int slot, Point origin)
    {
        CardSprite cardSprite = container.getSprite(slot);

        // Returns without sliding anything back.
        if (cardSprite == null) {
            System.err.println("warning, no sprite at " + slot);
            return;
        }

        // a card dragged up far enough counts as played (or pre-selected)
        if ((cardSprite.getOrigin().y - origin.y) > (getDeck().getCardHeight() / 5))
        {
            if (myTurn)
            {
                // dragStarted cleared any pre-selection when this drag began, so a pending
                // playIndex here breaks that order of calls.
                if (preSelectEnabled) {
                    if (playIndex != -1) {
                        throw new AssertionError();
                    }
                }

                if (playCard(slot))
                {
                    // Prevents a second card being played before startPlayCard opens the next
                    // turn.
                    myTurn = false;
                    return;
                } else {
                    undoDrag(getHand(MY_SEAT), slot);
                    return;
                }
            } else {
                // Outside the local turn with pre-select on, the card stays where it was dropped
                // and becomes the selection. Any previously selected card slides back first.
                if (preSelectEnabled) {
                    if (playIndex != slot) {
                        if (playIndex != -1) {
                            undoDrag(getHand(MY_SEAT), playIndex);
                        }
                        playIndex = slot;
                    }
                }
                return;
            }
        }

        // A short drag of another card releases a different pre-selected card before this one
        // slides home.
        if (preSelectEnabled) {
            if (playIndex != -1) {
                if (playIndex != slot) {
                    undoDrag(getHand(MY_SEAT), playIndex);
                    playIndex = -1;
                }
            }
        }

        undoDrag(container, slot);
    }

    /**
     * Returns null when the slot holds no card. Otherwise the sprite slides from where it is to
     * its origin at REVERT_SPEED.
     */
    public MoveAnimation undoDrag(CardContainer container, final int slot)
    {
        if (container.getCard(slot) == null)
        {
            System.err.println("Cannot undo drag: " + slot);
            return null;
        }

        final CardSprite cardSprite = container.getSprite(slot);

        final MoveAnimation moveAnimation = MoveAnimation.moveAnimationBySpeed(getContext(), cardSprite, cardSprite.getPosition(),
                cardSprite.getOrigin(), REVERT_SPEED);

        getSpriteManager().scheduleAnimation(moveAnimation, new Runnable() {

            // Shadow and depth are restored only once the slide finishes, so the card stays drawn
            // above its neighbours while moving.
            @Override
            public void run() {
                cardSprite.setDropShadowAlpha(0);
                cardSprite.setDepth(container.getDepth(slot));
            }
        }, 0);

        return moveAnimation;
    }

    /**
     * Opens the local turn. A pending pre-selection is offered to the delegate right away. If
     * accepted, any drag in progress is aborted and the turn ends. If refused, the card slides
     * back and the turn stays open for a manual drag. The selection is cleared either way.
     */
    public void startPlayCard()
    {
        Hand hand = getHand(MY_SEAT);
        hand.enableDragging();

        myTurn = true;

        if (playIndex >= 0)
        {
            if (playCard(playIndex))
            {
                getSpriteManager().abortDrag();
                myTurn = false;
            }
            else
            {
                undoDrag(hand, playIndex);
            }

            playIndex = -1;
        }
    }

    public Hand getHand(int position)
    {
        return hands[position];
    }

    /**
     * Seats beyond the number of hands are ignored. onLayout is invoked with the current bounds so
     * an overriding layout can react to the label's new icon and text; the override in this class
     * does nothing.
     */
    public void setPlayerName(int pos, String name, boolean robot)
    {
        if (pos < hands.length)
        {
            LabelSprite labelSprite = hands[pos].getLabelSprite();
            decorateHandLabel(pos, labelSprite, robot);
            labelSprite.setText(name);

            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
            invalidate();
        }
    }

    /**
     * Robot seats get their seat's icon and a bottom padding of 2. Other seats get no icon and a
     * padding of 6.
     */
    protected void decorateHandLabel(int position, LabelSprite label, boolean robot)
    {
        if (robot)
        {
            label.setIconLeft(robotIcon[position]);
            label.getPadding().bottom = 2;
        }
        else
        {
            label.setIconLeft(null);
            label.getPadding().bottom = 6;
        }
    }

    public void clearLabelDetails()
    {
        for (int ii = 0; ii < hands.length; ++ii)
        {
            hands[ii].setLabelDetails(null);
        }
    }

    public void setHandCards(int position, Cards cards)
    {
        hands[position].setCards(cards);
        invalidate();
    }

    /**
     * Linear search for the first hand card equal to the given card. Throws if the sprite at that
     * slot shows a different card, because that means the card list and sprites are out of step.
     * Returns null when the card is not in the hand.
     */
    public CardSprite getCardSprite(int handPosition, Card card)
    {
        Hand hand = hands[handPosition];
        Cards cards = hand.getCards();

        for (int ii = 0; ii < cards.size(); ++ii)
        {
            if (cards.getCard(ii).equals(card))
            {
                CardSprite result = hand.getSprite(ii);
                if (!card.equals(result.getCard()))
                {
                    throw new RuntimeException("Card mismatch: " + result.getCard() + " != " + card);
                }
                return result;
            }
        }

        // not found
        return null;
    }

    public CardSprite getHandSprite(int position, int slot)
    {
        return hands[position].getSprite(slot);
    }

    public CardSprite getHandSprite(int position, Card card)
    {
        return hands[position].getSprite(card);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
    }

    protected int getActivePlayer()
    {
        return activePlayer;
    }

    protected void removeHighlights()
    {
        for (Hand hand : hands)
        {
            // An empty state set clears the state_active that highlightActivePlayer sets.
            hand.getLabelSprite().getBackground().setState(new int[]
            {});
        }
    }

    public Deck getDeck()
    {
        return deck;
    }

    /**
     * Loaded once per suit and cached statically. Each image is wrapped in a CardSizedPaintable
     * built on the deck. A suit outside the four handled cases throws.
     */
    protected Paintable getSuitImage(Suit suit)
    {
        if (suitImages == null)
        {
            suitImages = new Paintable[4];
        }

        int idx = suit.ordinal();

        if (suitImages[idx] == null)
        {
            int resourceId;

            switch (suit)
            {
            case DIAMONDS:
                resourceId = R.drawable.g4a_suit_diamonds_large;
                break;
            case HEARTS:
                resourceId = R.drawable.g4a_suit_hearts_large;
                break;
            case CLUBS:
                resourceId = R.drawable.g4a_suit_clubs_large;
                break;
            case SPADES:
                resourceId = R.drawable.g4a_suit_spades_large;
                break;
            default:
                throw new RuntimeException(String.valueOf(suit));
            }

            Resources resources = getResources();

            Paintable paintable = new BitmapPaintable(resources, resourceId);

            paintable = new CardSizedPaintable(getDeck(), paintable, 2);

            suitImages[idx] = paintable;
        }

        return suitImages[idx];
    }

    protected Paintable getSuitIcon(Suit suit)
    {
        if (suitIcons == null)
        {
            suitIcons = new Paintable[4];
        }

        int idx = suit.ordinal();

        if (suitIcons[idx] == null)
        {
            int resourceId;

            switch (suit)
            {
            case DIAMONDS:
                resourceId = R.drawable.g4a_suit_diamonds_icon;
                break;
            case HEARTS:
                resourceId = R.drawable.g4a_suit_hearts_icon;
                break;
            case CLUBS:
                resourceId = R.drawable.g4a_suit_clubs_icon;
                break;
            case SPADES:
                resourceId = R.drawable.g4a_suit_spades_icon;
                break;
            default:
                throw new RuntimeException(String.valueOf(suit));
            }

            Resources resources = getResources();

            Paintable paintable = new BitmapPaintable(resources, resourceId);

            suitIcons[idx] = paintable;

        }

        return suitIcons[idx];
    }

    protected void layoutActivePlayer(boolean animate)
    {
        // Nothing is moved when no seat is active, for example -1 after clearActivePlayer.
        if ((activePlayer < 0) || (activePlayer >= hands.length))
        {
            return;
        }

        LabelSprite labelSprite = getHand(activePlayer).getLabelSprite();

        Point location = new Point(labelSprite.getPosition());

        // Both coordinates negative means the label has not been placed yet.
        if ((location.x < 0) && (location.y < 0))
        {
            return;
        }

        // Centres the pointer vertically on the label. Example: label height 40 and pointer height
        // 20 move it down by 10.
        location.y += (labelSprite.getHeight() - pointerSprite.getHeight()) / 2;

        float angle;

        // Seats 0, 2 and 3 put the pointer 5 pixels left of the label, rotated 90. Seat 1 puts it
        // 5 pixels right of the label, rotated -90. Any other seat throws.
        switch (activePlayer)
        {
        case 0:
            location.x -= pointerSprite.getWidth() + 5;
            angle = 90;
            break;

        case 1:
            location.x += labelSprite.getWidth() + 5;
            angle = -90;
            break;

        case 2:
            location.x -= pointerSprite.getWidth() + 5;
            angle = 90;
            break;

        case 3:
            location.x -= pointerSprite.getWidth() + 5;
            angle = 90;
            break;

        default:
            throw new RuntimeException(String.valueOf(activePlayer));
        }

        removeHighlights();

        // The pointer only slides when it is already showing. After clearActivePlayer it jumps
        // straight to the new spot instead of sliding from a stale one.
        if (animate && pointerSprite.isEnabled())
        {
            int duration = getPreferences().getAnimationDuration(100, 900);

            MoveAnimation move = new MoveAnimation(pointerSprite, pointerSprite.getPosition(), location, duration);

            RotateAnimation rotate = new RotateAnimation(pointerSprite, pointerSprite.getRotation(), angle, duration);

            SpriteManager spriteManager = getSpriteManager();

            // The highlight is applied only when the pointer arrives.
            spriteManager.scheduleAnimation(move, new Runnable() {

                @Override
                public void run()
                {
                    highlightActivePlayer();
                }
            }, 0);

            spriteManager.scheduleAnimation(rotate, null, 0);
        }
        else
        {
            pointerSprite.setEnabled(true);
            pointerSprite.setRotation(angle);
            pointerSprite.move(location);

            invalidate();

            highlightActivePlayer();
        }

    }

    public void animateActivePlayer(int player)
    {
        activePlayer = player;
        layoutActivePlayer(true);
    }

    public void setActivePlayer(int player)
    {
        activePlayer = player;
        layoutActivePlayer(false);
    }

    void highlightActivePlayer()
    {
        // Only the lower bound is checked; a seat at or past the hand count fails in getHand.
        if (activePlayer >= 0)
            getHand(activePlayer).getLabelSprite().getBackground().setState(new int[]
            {android.R.attr.state_active});
    }

    public void clearActivePlayer()
    {
        activePlayer = -1;
        // A disabled pointer makes the next layoutActivePlayer place it without animation.
        pointerSprite.setEnabled(false);
        removeHighlights();

        invalidate();
    }

    /**
     * Returns the first container with an equal collection id and throws when none matches.
     */
    private CardContainer findContainer(CardCollectionId collectionId)
    {
        for (CardContainer container : containers)
        {
            if (collectionId.equals(container.getCollectionId()))
            {
                return container;
            }
        }

        throw new RuntimeException("Cannot find container: " + collectionId);
    }

    protected void addContainer(CardContainer container)
    {
        containers.add(container);
    }

    /**
     * Throws when the slot exists but holds no sprite.
     */
    protected CardSprite findSprite(CardSpot cardSpot)
    {
        CardCollectionId collectionId = cardSpot.getCollectionId();

        CardContainer container = findContainer(collectionId);

        CardSprite result = container.getSprite(cardSpot.getSlot());

        if (result == null)
        {
            throw new RuntimeException("Cannot find sprite at spot: " + cardSpot);
        }

        return result;
    }

    /**
     * The given card is used as the card that arrives. The card that leaves is whatever the source
     * sprite shows, so if the two differ the card turns over in flight.
     */
    public int animateCardMove(Card card, CardSpot cardSpot1, CardSpot cardSpot2)
    {
        return animateCardMove(card, cardSpot1, cardSpot2, false, null);
    }

    public int animateCardMove(Card popUpCard, CardSpot cardSpot1, CardSpot cardSpot2, boolean fadeOut, Runnable worker)
    {
        Card card = findSprite(cardSpot1).getCard();

        return animateCardMove(card, cardSpot1, popUpCard, cardSpot2, fadeOut, worker);
    }

    /**
     * Clones the source sprite into a floating copy at depth 100, above the hands, then empties
     * the source slot and resets it to its origin. The flight time is bounded by the durations at
     * speeds 10000 and 200 and then scaled by the preferences. Returns that duration so callers
     * can time follow-up steps.
     */
    public int animateCardMove(Card card, CardSpot cardSpot1, Card popUpCard, CardSpot cardSpot2, boolean fadeOut,
            final Runnable worker)
    {
        final CardSprite sprite1 = findSprite(cardSpot1);
        final CardSprite sprite2 = findSprite(cardSpot2);

        final SpriteManager spriteManager = getSpriteManager();
        final CardSprite popUpSprite = (CardSprite) sprite1.clone();
        popUpSprite.setCard(card);
        sprite1.setDropShadowAlpha(0);
        spriteManager.addSprite(popUpSprite);
        popUpSprite.setDepth(100);
        sprite1.setCard(null);
        sprite1.moveToOrigin();

        Point target = sprite2.getPosition();

        Point source = popUpSprite.getPosition();

        int minDuration = MoveAnimation.calcDuration(getContext(), source, target, 10000);
        int maxDuration = MoveAnimation.calcDuration(getContext(), source, target, 200);
        int duration = getPreferences().getAnimationDuration(minDuration, maxDuration);

        // The turn covers the middle half of the flight. For duration 800 it runs from 200 to 600.
        if (!card.equals(popUpCard))
        {
            CardTurnAnimation turnAnimation = new CardTurnAnimation(popUpSprite, popUpCard, duration / 2);
            spriteManager.scheduleAnimation(turnAnimation, null, duration / 4);
        }

        MoveAnimation moveAnimation = new CardMoveAnimation(popUpSprite, popUpSprite.getPosition(), sprite2.getPosition(), duration);

        spriteManager.scheduleAnimation(moveAnimation, new Runnable() {

            @Override
            public void run()
            {

                // With fadeOut, the target slot keeps its card and the copy simply vanishes.
                // Otherwise the target receives popUpCard. The copy is removed before the worker
                // runs.
                if (!fadeOut)
                    sprite2.setCard(popUpCard);

                getSpriteManager().removeSprite(popUpSprite);

                if (worker != null)
                    worker.run();
            }
        }, 0);

        if (fadeOut)
        {
            // Fades from opaque to transparent over the second half of the flight.
            FadeAnimation fadeAnimation = new FadeAnimation(popUpSprite, 255, 0, duration / 2);
            spriteManager.scheduleAnimation(fadeAnimation, null, duration / 2);
        }

        return duration;
    }

    public void setCard(CardSpot cardSpot, Card card)
    {
        CardSprite sprite = findSprite(cardSpot);

        sprite.setCard(card);
    }

    public void animateInsertCard(Hand hand, Card card, final Card targetCard, Point p, int slot)
    {
        animateInsertCard(hand, card, targetCard, p, slot, null);
    }

    public void animateInsertCard(Hand hand, Card card, final Card targetCard, Point p, int slot, Runnable worker)
    {
        // Duration chosen from the preferences between 50 and 1000.
        int duration = getPreferences().getAnimationDuration(50, 1000);

        hand.animateInsertCard(card, targetCard, p, duration, slot, worker);
    }

    public void animateInsertCards(Hand hand, Cards sourceCards, List<Point> sources, Cards targetCards)
    {
        animateInsertCards(hand, sourceCards, sources, targetCards, null);
    }

    public void animateInsertCards(Hand hand, Cards sourceCards, List<Point> sources, Cards targetCards, Runnable still)
    {
        int delay = getPreferences().getAnimationDuration(50, 1000);
        hand.animateInsertCards(sourceCards, sources, targetCards, delay, still, 0);
    }

    public void animateMoveCard(Hand hand, Card target, int startSlot, int endSlot)
    {
        int duration = getPreferences().getAnimationDuration(50, 1000);

        hand.animateMoveCard(target, startSlot, endSlot, duration);
    }

    public void animateDeleteSlot(CardSpot cardSpot)
    {
        CardContainer container = findContainer(cardSpot.getCollectionId());

        animateDeleteSlot(container, cardSpot.getSlot());
    }

    public void animateDeleteSlot(CardContainer container, int slot)
    {
        // Only hands support slot removal; any other container throws.
        if (!(container instanceof Hand))
        {
            throw new RuntimeException("Slots can only be deleted from hands");
        }

        Hand hand = (Hand) container;

        // keep the pre-selected slot in step with the removed slot
        if (hand == hands[MY_SEAT]) {
            if (playIndex != -1) {
                if (slot == playIndex) {
                    playIndex = -1;
                } else if (slot < playIndex) {
                    --playIndex;
                }
            }
        }

        hand.animateDeleteSlot(slot, getPreferences().getAnimationDuration(50, 1000), getPreferences().getAnimationDuration(30,
                600));
    }

    public void animateDeleteSlots(CardContainer thrownAway, List<Integer> slots)
    {
        animateDeleteSlots(thrownAway, slots, null);
    }

    public void animateDeleteSlots(CardContainer container, List<Integer> slots, Runnable runnable)
    {
        if (!(container instanceof Hand)) {
            throw new RuntimeException("Slots can only be deleted from hands");
        }

        Hand hand = (Hand) container;
        hand.animateDeleteSlots(slots, getPreferences().getAnimationDuration(50, 1000), getPreferences().getAnimationDuration(
                30, 600), runnable);

    }

    public void animateAction(int player, String action)
    {
        int duration = getPreferences().getAnimationSpeed();

        Hand hand = getHand(player);

        hand.animateAction(action, 0xff9cdfff, duration);
    }

    public void showScore(int player, Cards cards, int score)
    {
        Hand hand = getHand(player);

        // The hand's cards are replaced before the score text is shown over it.
        hand.setCards(cards);

        hand.animateAction(String.valueOf(score), 0xff00ffff, getPreferences().getAnimationSpeed(), false);
    }

    public void clearScore(int player)
    {
        Hand hand = getHand(player);
        hand.clearAction();
    }
}
