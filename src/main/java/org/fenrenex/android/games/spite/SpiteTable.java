/*
 * Draws and animates a two-seat Spite card table: a stock, three center stacks, and for each seat
 * a pay-off pile, four side stacks and a hand. The constructor creates the fixed sprites, and
 * onLayout computes the row and column coordinates that later layout, animation and drop
 * hit-testing all read, so those coordinates are meaningless until the first layout. Game code
 * pushes state in through the set and animate methods. The local player at seat 0 drags cards, and
 * dragDone turns the dragged sprite and its drop point into CardPos values for the Delegate. A
 * successful move disables dragging until startMove is called again; a failed or aborted drag
 * animates the card back to its origin.
 */
package org.fenrenex.android.games.spite;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.android.FenreNexConfig;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdDispenser;
import org.fenrenex.android.card.CardMorphAnimation;
import org.fenrenex.android.card.CardSprite;
import org.fenrenex.android.card.CardTable;
import org.fenrenex.android.card.CardTurnAnimation;
import org.fenrenex.android.card.Deck;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.FadeAnimation;
import org.fenrenex.android.sprite.LabelSprite;
import org.fenrenex.android.sprite.MoveAnimation;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.sprite.SpriteManager;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardCollectionId;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.execute.ThrottledExecutor;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.games.card.spite.CardPos;

/**
 * Implements the board for Spite. The sprite depths:
 * <ul>
 * <li> 0: the stock top card and the pay off bottom</li>
 * <li>+1: the stock size label and the pay off top card</li>
 * <li>+2: the pay off size label</li>
 * <li>-1: the placeholder in a vacant side stack</li>
 * <li>1000: a card being dragged or animated</li>
 * </ul>
 */
public class SpiteTable extends CardTable
{
	/**
	 * Delegate interface to be able to put some hooks between move and spite
	 * table.
	 */
	public interface Delegate
	{
		/**
		 * Called from dragDone with the seat-0 source of the dragged card and the drop target; a
		 * successful result disables dragging, any other result sends the card back to its origin.
		 */
		MoveResult movePlayCard(CardPos source, CardPos destination);
	}

	private static final int SEAT_COUNT = 2;

	private static final int SIDE_STACK_COUNT = 4;

	private static final int CENTER_STACK_COUNT = 3;

	private static final int STOCK_TOP_DEPTH = 0;

	private static final int PAY_OFF_TOP_DEPTH = 1;

	private static final int PAY_OFF_BOTTOM_DEPTH = 0;

	/**
	 * Puts an empty side slot's placeholder under every stack card, whose depths from
	 * getSideCardDepth are never below 0.
	 */
	private static final int SIDE_PLACEHOLDER_DEPTH = -1;

	/**
	 * Side stack depths are stack * 100 + index, at most 300 + index, so a dragged card stays on
	 * top while a stack holds fewer than 700 cards.
	 */
	private static final int DRAG_DEPTH = 1000;

	private final GamePreferences prefs;

	private CardSprite stockTop;

	private LabelSprite stockSize;

	private CardSprite[] payOffTop;

	private CardSprite[] payOffBottom;

	private CardSprite[] centerStack;

	/**
	 * Indexed [seat][stack], with the bottom card at index 0; only the last element is treated as
	 * the stack's top for dragging, hit-testing and depth lookup.
	 */
	private List<CardSprite>[][] sideStack;

	private CardSprite[][] sidePlaceholder;

	/**
	 * Top y of each seat's hand row, which the pay-off pile shares; seat 1 lies above the neutral
	 * row, seat 0 below it.
	 */
	private final int[] playerTop;

	/**
	 * Vertical band of each seat's side stacks; seat 0 stacks grow down from sideTop, while seat 1
	 * stacks grow up from sideBottom.
	 */
	private final int[] sideTop;

	private final int[] sideBottom;

	private final int[] centerLeft;

	/**
	 * Column x positions shared by both seats' side stacks; getLocationPos also uses them as drop
	 * columns.
	 */
	private final int[] sideLeft;

	private LabelSprite[] payOffSize;

	private final ResourceLoader res;
	
	private int neutralTop;

	private int stockLeft;

	private int payOffLeft;

	private int handLeft;

	private int handRight;

	/**
	 * Recomputed by layoutSideStack for each stack before placing its cards, so it holds only for
	 * the stack laid out most recently.
	 */
	private int sideCardOffset;

	private Delegate delegate;

	public SpiteTable(FenreNexActivity activity, ThrottledExecutor executor)
	{
		super(activity, executor, SEAT_COUNT);

		this.res = new ResourceLoader(activity);
		
		Resources resources = activity.getResources();
		Deck deck = getDeck();
		SpriteManager spriteManager = getSpriteManager();
		// Java cannot create arrays of a generic type, so a raw List array is made and filled with
		// ArrayLists in the loop below.
		sideStack = new List[SEAT_COUNT][SIDE_STACK_COUNT];
		sidePlaceholder = new CardSprite[SEAT_COUNT][SIDE_STACK_COUNT];

		payOffTop = new CardSprite[SEAT_COUNT];
		payOffBottom = new CardSprite[SEAT_COUNT];
		payOffSize = new LabelSprite[SEAT_COUNT];
		centerStack = new CardSprite[CENTER_STACK_COUNT];

		// The stock is always drawn with Card.UNKNOWN; its count appears only in the stockSize
		// label.
		stockTop = new CardSprite(deck, Card.UNKNOWN);
		stockTop.setDepth(STOCK_TOP_DEPTH);
		spriteManager.addSprite(stockTop);

		stockSize = new LabelSprite(resources.getDrawable(R.drawable.g4a_name_frame));
		stockSize.setDepth(STOCK_TOP_DEPTH + 1);
		stockSize.setTextSize(resources.getDimension(R.dimen.g4a_nameLabelSize));
		spriteManager.addSprite(stockSize);

		for (int seat = 0; seat < SEAT_COUNT; ++seat)
		{
			for (int i = 0; i < SIDE_STACK_COUNT; ++i)
			{
				sideStack[seat][i] = new ArrayList<CardSprite>();
				sidePlaceholder[seat][i] = new CardSprite(deck, Card.PLACEHOLDER);
				sidePlaceholder[seat][i].setDepth(SIDE_PLACEHOLDER_DEPTH);
				spriteManager.addSprite(sidePlaceholder[seat][i]);
			}

			// Starts with a null card until setPayOffTop supplies one; getAnimSpriteFrom later
			// copies payOffBottom's card into it when the top card is played.
			payOffTop[seat] = new CardSprite(deck, null);
			payOffTop[seat].setDepth(PAY_OFF_TOP_DEPTH);
			spriteManager.addSprite(payOffTop[seat]);

			payOffBottom[seat] = new CardSprite(deck, Card.UNKNOWN);
			spriteManager.addSprite(payOffBottom[seat]);
			payOffBottom[seat].setDepth(PAY_OFF_BOTTOM_DEPTH);
			
			payOffSize[seat] = new LabelSprite(resources.getDrawable(R.drawable.g4a_name_frame));
			payOffSize[seat].setDepth(PAY_OFF_TOP_DEPTH + 1);
			payOffSize[seat].setTextSize(resources.getDimension(R.dimen.g4a_nameLabelSize));
			spriteManager.addSprite(payOffSize[seat]);
		}

		for (int i = 0; i < CENTER_STACK_COUNT; ++i)
		{
			centerStack[i] = new CardSprite(deck, Card.PLACEHOLDER);
			spriteManager.addSprite(centerStack[i]);
		}

		// Only the drag callbacks of this listener do anything; the render, tooltip and click
		// callbacks are empty.
		spriteManager.subscribeSpriteListener(createSpriteListener());

		this.prefs = activity.getGameApplication().getPreferences();
		
		this.playerTop = new int[SEAT_COUNT];
		this.sideTop = new int[SEAT_COUNT];
		this.sideBottom = new int[SEAT_COUNT];
		this.centerLeft = new int[CENTER_STACK_COUNT];
		this.sideLeft = new int[SIDE_STACK_COUNT];
		
		// Seat 1's row sits above the neutral row, so its hand label is placed on the top side.
		getHand(1).setLabelGravity(Gravity.TOP);
	}

	public void setDelegate(Delegate delegate)
	{
		this.delegate = delegate;
	}

	@Override
	protected Deck createDeck(FenreNexActivity activity)
	{
		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		final Resources res = activity.getResources();

		return new Deck(activity) {
			@Override
			protected Bitmap initializeBitmap(Card card, Bitmap bitmap)
			{
				// Kings get a wildcard icon painted onto their bitmap; every other card, and a
				// null card, keeps its bitmap unchanged.
				if (card != null && card.getFace() == Face.KING)
					bitmap = paintDecoration(bitmap, R.drawable.wildcard, paint);
				return bitmap;
			}

			public Bitmap paintDecoration(Bitmap bitmap, int drawableId, Paint paint)
			{
				Bitmap icon = ((BitmapDrawable) res.getDrawable(drawableId)).getBitmap();

				// A Canvas can only draw into a mutable bitmap, so the decoration goes onto a
				// mutable ARGB_8888 copy and the copy is returned.
				Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(result);
				int iconWidth = icon.getWidth();
				int iconHeight = icon.getHeight();
				Rect src = new Rect(0, 0, iconWidth, iconHeight);
				// The icon is scaled to two thirds and placed 3 pixels from the left and bottom
				// edges; a 30x45 icon becomes 20x30, and on a card 100 pixels high destTop is 100
				// - 30 - 3 = 67.
				int destWidth = 2 * iconWidth / 3;
				int destHeight = 2 * iconHeight / 3;
				int destTop = result.getHeight() - destHeight - 3;
				int destLeft = 3;
				Rect dest = new Rect(destLeft, destTop, destLeft + destWidth, destTop
						+ destHeight);
				canvas.drawBitmap(icon, src, dest, paint);
				return result;
			}
		};
	}

	@Override
	protected Hand createHand(int position, CardCollectionId id, Drawable symbolBackground)
	{
		return new Hand(id, getResources(), getSpriteManager(), symbolBackground,
				getHandOrientation(position)) {
			@Override
			protected int maxCardSpacing(int cardWidth)
			{
				// Caps the hand's card spacing at a tenth of the card width, for example 8 pixels
				// for an 80-pixel card.
				return cardWidth / 10;
			}

		};
	}

	@Override
	protected Hand.Orientation getHandOrientation(int position)
	{
		return Hand.Orientation.HORIZONTAL;
	}

	private SpriteListener createSpriteListener()
	{
		return new SpriteListener() {

			@Override
			public void renderRequested()
			{
			}

			@Override
			public void showTooltip(Tooltip tooltip)
			{
			}

			@Override
			public void spriteClicked(Sprite sprite)
			{
			}

			@Override
			public void dragDone(Sprite sprite)
			{
				// The cast relies on every draggable sprite being a card sprite.
				CardSprite cardSprite = (CardSprite) sprite;
				// from is null unless the sprite is seat 0's pay-off top, a seat-0 side stack top
				// or a seat-0 hand card; to is null unless the card's center lies over a seat-0
				// side column or a center stack.
				CardPos from = getSpritePos(cardSprite);
				CardPos to = getLocationPos(cardSprite.getPosition());
				if (from != null && to != null)
				{
					MoveResult result = delegate.movePlayCard(from, to);
					if (result.isSuccessful())
					{
						// After a successful move, all of seat 0's cards stay undraggable until
						// startMove runs again.
						stopMove();
						return;
					}
				}

				// restore position
				undoDrag(cardSprite);
			}

			@Override
			public void dragAborted(Sprite sprite)
			{
				undoDrag((CardSprite) sprite);
			}

			@Override
			public void dragged(Sprite sprite, int deltaX, int deltaY)
			{
			}

			@Override
			public void dragStarted(Sprite sprite)
			{
				CardSprite cardSprite = (CardSprite) sprite;
				// Full drop shadow and the top depth while the card is held; undoDrag and the
				// side-stack layout callback both reset them.
				cardSprite.setDropShadowAlpha(255);
				cardSprite.setDepth(DRAG_DEPTH);
			}
		};

	}

	private void undoDrag(final CardSprite sprite)
	{
		// Moves the card from where it was dropped back to its origin at speed 300, then clears
		// the shadow and restores the resting depth that getDepth finds.
		getSpriteManager().scheduleAnimation(
				MoveAnimation.moveAnimationBySpeed(getContext(), sprite, sprite.getPosition(),
						sprite.getOrigin(), 300), new Runnable() {
					@Override
					public void run()
					{
						sprite.setDropShadowAlpha(0);
						sprite.setDepth(getDepth(sprite));
					}
				}, 0);
	}

	/**
	 * Looks for the sprite as seat 0's pay-off top, then in seat 0's hand, then as the top of a
	 * seat-0 side stack, and throws for anything else; for example, the top of side stack 2
	 * holding 5 cards has depth 2 * 100 + 4 = 204.
	 */
	private int getDepth(CardSprite sprite)
	{
		if (sprite == payOffTop[0])
			return PAY_OFF_TOP_DEPTH;

		Hand hand = getHand(0);
		int slot = hand.getSlot(sprite);
		if (slot >= 0)
			return hand.getDepth(slot);

		for (int i = 0; i < SIDE_STACK_COUNT; ++i)
		{
			List<CardSprite> stack = sideStack[0][i];
			int top = stack.size() - 1;
			if (!stack.isEmpty() && stack.get(top) == sprite)
				return getSideCardDepth(0, i, top);
		}

		throw new RuntimeException("unknown sprite: " + sprite);
	}

	/**
	 * Checks in the order pay-off top, side stack tops, hand slots, all for seat 0; any other
	 * sprite gives null, which makes dragDone return the card.
	 */
	private CardPos getSpritePos(CardSprite sprite)
	{
		if (sprite == payOffTop[0])
			return CardPos.getPayOff(0);

		for (int i = 0; i < SIDE_STACK_COUNT; ++i)
		{
			List<CardSprite> stack = sideStack[0][i];
			if (!stack.isEmpty())
			{
				if (sprite == stack.get(stack.size() - 1))
					return CardPos.getSide(0, i);
			}
		}

		Hand hand = getHand(0);
		int count = hand.getCards().size();
		for (int i = 0; i < count; ++i)
		{
			if (sprite == hand.getSprite(i))
				return CardPos.getHand(0, i);
		}

		return null;
	}

	/**
	 * Hit-tests by the card's center: an 80x120 card dropped at (400, 300) is tested at (440,
	 * 360); a center falling in a gap between columns gives null.
	 */
	private CardPos getLocationPos(Point position)
	{
		Deck deck = getDeck();
		int h = deck.getHeight();
		int w = deck.getWidth();

		int cx = position.x + w / 2;
		int cy = position.y + h / 2;

		// The side area is any point below sideTop[0] and right of sideLeft[0]; there is no lower
		// bound here.
		if (cy > sideTop[0] && cx > sideLeft[0])
		{
			for (int i = 0; i < SIDE_STACK_COUNT; ++i)
				if (cx > sideLeft[i] && cx < sideLeft[i] + w)
					return CardPos.getSide(0, i);
		}

		// A center drop must fall strictly inside the neutral row's height and between the first
		// and last center columns.
		if (cy > neutralTop && cy < neutralTop + h && cx > centerLeft[0]
				&& cx <= centerLeft[CENTER_STACK_COUNT - 1] + w)
		{
			for (int i = 0; i < CENTER_STACK_COUNT; ++i)
				if (cx > centerLeft[i] && cx < centerLeft[i] + w)
					return CardPos.getCenter(i);
		}

		return null;

	}

	/**
	 * Limits a card to a seventh of the width and a third of the height left after 12 pixels of
	 * row separation; 840x612 gives limits of 120 and (612 - 12) / 3 = 200.
	 */
	private void applyCardSizeHeuristic(int totalWidth, int totalHeight)
	{
		int minWidth = totalWidth / 7;

		int height1 = totalHeight;
		height1 -= 12; // separation between rows
		int minHeight = (int) (1F * height1 / 3);

		getDeck().setMaxSize(getPreferences(), minWidth, minHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int w = right - left;
		int h = bottom - top;

		applyCardSizeHeuristic(w, h);
		Deck deck = getDeck();

		int cardWidth = deck.getWidth();
		int cardHeight = deck.getHeight();
		
		int defSpace = res.getPixels(1);
		// The height left over after three card rows (two hands and the neutral row); appSpace is
		// a quarter of it but never less than res.getPixels(1).
		int availableHeight = h - 3 * cardHeight;
		
		int appSpace = Math.max(defSpace, availableHeight / 4);
		
		int halfHeight = h / 2;

		// Rows stack upward from the bottom, appSpace apart; with bottom 600, card height 150 and
		// appSpace 37, playerTop[0] is 413, neutralTop is 226 and playerTop[1] is 39.
		playerTop[0] = bottom - cardHeight - appSpace;
		neutralTop = playerTop[1] = playerTop[0] - appSpace - cardHeight;
		playerTop[1] = neutralTop - cardHeight - appSpace;

		// Seat 1's side band fills the upper half and seat 0's band the lower half, each inset by
		// stackOffset.
		int stackOffset = Math.max(defSpace, availableHeight / 20);
		sideTop[1] = top + stackOffset;
		sideBottom[1] = halfHeight - stackOffset;

		sideTop[0] = halfHeight + stackOffset;
		sideBottom[0] = bottom - stackOffset;

		// Leaves room for eight card widths and nine gaps: the stock, then three center columns,
		// then the side area; with left 0, width 1000 and cards 100 wide the gap is 22, centerLeft
		// is 144, 266 and 388, and rightAreaLeft is 510.
		int playerAreaSpace = Math.max(defSpace, (w - 8 * cardWidth) / 9);
		int playerAreaLeft = left + playerAreaSpace;
		stockLeft = playerAreaLeft;
		centerLeft[0] = stockLeft + cardWidth + playerAreaSpace;
		centerLeft[1] = centerLeft[0] + cardWidth + playerAreaSpace;
		centerLeft[2] = centerLeft[1] + cardWidth + playerAreaSpace;
		int rightAreaLeft = centerLeft[2] + cardWidth + playerAreaSpace;
		int rightAreaSpace = right - rightAreaLeft;

		// side stack space and border
		int sideSpace = Math.max(0, (rightAreaSpace - 5 * cardWidth) / 2);
		// With the example above, rightAreaSpace is 490, sideSpace is max(0, -5) = 0 and the step
		// is 130, so the columns sit at 510, 640, 770 and 900 and the last one ends at the right
		// edge.
		int sideStackSpace = (rightAreaSpace - 2 * sideSpace - cardWidth) / 3;
		sideLeft[0] = rightAreaLeft + sideSpace;
		sideLeft[1] = sideLeft[0] + sideStackSpace;
		sideLeft[2] = sideLeft[1] + sideStackSpace;
		sideLeft[3] = sideLeft[2] + sideStackSpace;

		// The pay-off pile shares the third center column's x, and each hand spans from the stock
		// column to one gap before it; in the example that is 22 to 366.
		handLeft = stockLeft;
		payOffLeft = centerLeft[CENTER_STACK_COUNT - 1];
		handRight = payOffLeft - playerAreaSpace;

		getHand(0).layout(handLeft, playerTop[0], handRight, playerTop[0] + cardHeight, w, h);
		getHand(1).layout(handLeft, playerTop[1], handRight, playerTop[1] + cardHeight, w, h);

		stockTop.move(stockLeft, neutralTop);
		layoutStockSize();
		
		for (int i = 0; i < CENTER_STACK_COUNT; ++i)
		{
			centerStack[i].move(centerLeft[i], neutralTop);
		}

		for (int seat = 0; seat < SEAT_COUNT; ++seat)
		{
			payOffTop[seat].move(payOffLeft, playerTop[seat]);
			payOffBottom[seat].move(payOffLeft, playerTop[seat]);
			layoutPayOffSize(seat);
		}

		System.err.println("onLayout, sideLeft[0]=" + sideLeft[0]);
		// Every layout places all side stacks without animation, overriding any positions left by
		// earlier animations.
		for (int seat = 0; seat < SEAT_COUNT; ++seat)
		{
			for (int stack = 0; stack < SIDE_STACK_COUNT; ++stack)
			{
				layoutSideStack(seat, stack, false);
			}
		}

	}

	
	/**
	 * calculateSize runs first so the label's size matches its current text; the label is centered
	 * on the stock card, h/16 above the card's bottom edge.
	 */
	private void layoutStockSize()
	{
		Deck deck = getDeck();
		int w = deck.getWidth();
		int h = deck.getHeight();
		
		stockSize.calculateSize();
		stockSize.move(stockLeft + (w - stockSize.getWidth()) / 2, neutralTop + h - stockSize.getHeight() - h/16);
	}

	private void layoutPayOffSize(int seat)
	{
		Deck deck = getDeck();
		int w = deck.getWidth();
		int h = deck.getHeight();
		
		payOffSize[seat].calculateSize();
		int tw = payOffSize[seat].getWidth();
		int th = payOffSize[seat].getHeight();
		int x = payOffLeft + (w - tw) / 2;
		int y;
		// Seat 0's label sits near the bottom of its pay-off card, while seat 1's, in the upper
		// row, sits near the top.
		if (seat == 0)
		{
			y = playerTop[seat] + h - th - h/16;
		}
		else
		{
			y = playerTop[seat] + h/16;
			
			FenreNexActivity activity = getActivity();
			boolean showBanner = FenreNexConfig.showBanners(getActivity());
			if (showBanner)
			{
				// keep the label below the banner
				AdDispenser adDispenser = activity.getGameApplication().getAdDispenser();
				// The banner format's height is converted with res.getPixels, and the label is
				// kept 2 pixels below that.
				y = Math.max(y, res.getPixels(adDispenser.getBannerFormat().getHeight()) + 2);
			}
		}
		payOffSize[seat].move(x, y);
	}
	
	/**
	 * The step between cards is a third of the card height, shrunk when a stack would overflow its
	 * band; with a 300-pixel band, cards 150 high and 6 cards, it is min(50, 150 / 5) = 30. The
	 * placeholder takes the index-0 position.
	 */
	private void layoutSideStack(int seat, int stack, boolean animated)
	{
		int ch = getDeck().getCardHeight();
		List<CardSprite> sprites = sideStack[seat][stack];
		int size = sprites.size();
		int maxOffset = ch / 3;
		if (size <= 1)
		{
			sideCardOffset = maxOffset;
		}
		else
		{
			sideCardOffset = Math.min(maxOffset, (sideBottom[seat] - sideTop[seat] - ch)
					/ (size - 1));
		}
		layoutStackCard(seat, stack, 0, sidePlaceholder[seat][stack], animated);

		for (int i = 0; i < size; ++i)
		{
			layoutStackCard(seat, stack, i, sprites.get(i), animated);
		}
	}

	/**
	 * In animated mode the origin is set to the target first, so a later undoDrag returns the card
	 * there; once the move ends, a real card gets its resting depth and loses its shadow, while a
	 * placeholder keeps its own depth.
	 */
	private void layoutStackCard(final int seat, final int stack, final int index, final CardSprite sprite,
			boolean animated)
	{
		final int x = sideLeft[stack];
		final int y = getSideCardTop(seat, stack, index);

		if (animated)
		{
			final int speed = getAnimationSpeed();
			Point old = sprite.getPosition();
			final Point newPoint = new Point(x, y);
			sprite.setOrigin(x, y);
			MoveAnimation animation = MoveAnimation.moveAnimationBySpeed(getContext(), sprite,
					old, newPoint, speed);
			getSpriteManager().scheduleAnimation(animation, new Runnable() {
				@Override
				public void run()
				{
					if (!sprite.getCard().isPlaceholder())
					{
						sprite.setDepth(getSideCardDepth(seat, stack, index));
						sprite.setDropShadowAlpha(0);
					}
				}
			}, 0L);

		}
		else
		{
			sprite.move(x, y);
		}
	}

	/**
	 * The two seats mirror each other: index 0 touches sideTop for seat 0, or ends at sideBottom
	 * for seat 1, and later cards step away from that edge.
	 */
	private int getSideCardTop(int seat, int stack, int index)
	{
		if (seat == 0)
			return sideTop[seat] + index * sideCardOffset;
		else
			return sideBottom[seat] - getDeck().getCardHeight() - index * sideCardOffset;

	}

	/**
	 * Makes seat 0's pay-off top, hand and side stack tops draggable; invalidate requests a
	 * redraw.
	 */
	public void startMove()
	{
		setDraggingEnabled(true);
		invalidate();
	}

	private void setDraggingEnabled(boolean enabled)
	{
		payOffTop[0].setDraggable(enabled);

		if (enabled)
			getHand(0).enableDragging();
		else
			getHand(0).disableDragging();

		// Only the top card of each non-empty side stack is switched.
		for (int i = 0; i < SIDE_STACK_COUNT; ++i)
		{
			List<CardSprite> stack = sideStack[0][i];
			if (!stack.isEmpty())
			{
				CardSprite card = stack.get(stack.size() - 1);
				card.setDraggable(enabled);
			}
		}

	}

	private void stopMove()
	{
		setDraggingEnabled(false);
	}

	private int getCardTurnAnimationTime()
	{
		return prefs.getAnimationDuration(60, 1000);
	}

	private int getFillAnimationTime()
	{
		return prefs.getAnimationDuration(120, 2000);
	}

	private int getDeleteAnimationTime()
	{
		return prefs.getAnimationDuration(90, 500);
	}

	/**
	 * Used as the speed for the moveAnimationBySpeed calls in side-stack layout and card play.
	 */
	private int getAnimationSpeed()
	{
		GamePreferences preferences = getPreferences();
		return preferences.getAnimationDuration(500, 100);
	}

	public void setPayOffTop(int seat, Card payOffTopCard)
	{
		System.err.println("payOffTop " + seat + ": " + payOffTopCard);
		payOffTop[seat].setCard(payOffTopCard);
	}

	public void setCenterTop(int seat, Card centerTopCard)
	{
		System.err.println("centerTop " + seat + ": " + centerTopCard);
		// A null top shows the empty placeholder.
		centerStack[seat].setCard(centerTopCard == null ? Card.PLACEHOLDER : centerTopCard);
	}

	/**
	 * Replaces the stack's sprites: the old ones leave the sprite manager, and new ones are built
	 * bottom to top with depths from getSideCardDepth and placed without animation. None of them
	 * is made draggable here.
	 */
	public void setSideStack(int seat, int stackIndex, Cards stack)
	{
		System.err.println("setSideStack " + seat + ": index=" + stackIndex + ", stack=" + stack);

		SpriteManager spriteManager = getSpriteManager();

		List<CardSprite> sprites = sideStack[seat][stackIndex];
		for (CardSprite sprite : sprites)
		{
			spriteManager.removeSprite(sprite);
		}

		sprites.clear();

		Deck deck = getDeck();
		int n = stack.size();
		for (int i = 0; i < n; ++i)
		{
			Card card = stack.get(i);
			CardSprite sprite = new CardSprite(deck, card);
			sprites.add(sprite);
			sprite.setDepth(getSideCardDepth(seat, stackIndex, i));
			spriteManager.addSprite(sprite);
		}

		layoutSideStack(seat, stackIndex, false);
	}

	/**
	 * fillSize is the target card count minus the hand's current count; a hand of 2 filled to 5
	 * gets 3 face-down cards flying from the stock, which become the last 3 cards of the list. The
	 * stock label updates even when nothing is dealt.
	 */
	public void animateHandFill(final int seat, Cards cards, int stockSize)
	{
		final Hand hand = getHand(seat);

		int fillSize = cards.size() - hand.getCards().size();
		if (fillSize > 0)
		{
			Cards startCards = new Cards();
			startCards.fill(Card.UNKNOWN, fillSize);

			Point start = stockTop.getPosition();
			List<Point> startPoints = new ArrayList<Point>();
			for (int i = 0; i < fillSize; ++i)
				startPoints.add(start);

			Cards faceUpCards = cards.getSlice(cards.size() - fillSize);
			int animationTime = getFillAnimationTime();
			hand.animateInsertCards(startCards, startPoints, faceUpCards, animationTime,
					new Runnable() {
						public void run()
						{
							// Only seat 0's hand is made draggable again, once the inserted cards
							// arrive.
							if (seat == 0)
							{
								hand.enableDragging();
							}
						}
					}, animationTime / 2);

		}

		setStockSize(stockSize);

	}

	/**
	 * Takes a sprite out of the source position, lifts it above everything and turns it face up if
	 * hidden, then flies it onto a center stack or appends it to a side stack; any other target
	 * throws.
	 */
	public void animatePlayCard(final int seat, final Card card, final Card newTopCard, CardPos from,
			final CardPos to)
	{
		final SpriteManager spriteManager = getSpriteManager();
		final CardSprite animSprite = getAnimSpriteFrom(seat, from);

		// it will be displayed on the card stack
		animSprite.setDepth(DRAG_DEPTH);
		animSprite.setDropShadowAlpha(255);

		final int toIndex = to.getIndex();

		final int speed = getAnimationSpeed();
		final int turnSpeed = getCardTurnAnimationTime();
		if (animSprite.getCard().isUnknown())
		{
			spriteManager.scheduleAnimation(new CardTurnAnimation(animSprite, card,
					turnSpeed), null, 0L);
		}

		if (to.isCenter())
		{
			Point from2 = animSprite.getPosition();
			Point to2 = centerStack[toIndex].getPosition();
			spriteManager.scheduleAnimation(MoveAnimation.moveAnimationBySpeed(getContext(),
					animSprite, from2, to2, speed), new Runnable() {
				@Override
				public void run()
				{
					centerStack[toIndex].setCard(card);
					spriteManager.removeSprite(animSprite);

					// When the center stack's resulting top differs from the played card, the
					// stack sprite morphs from the played card to newTopCard.
					if (!card.equals(newTopCard))
					{
						CardMorphAnimation animation = new CardMorphAnimation(getSpriteManager(),
								centerStack[toIndex], card, newTopCard, turnSpeed);
						spriteManager.scheduleAnimation(animation, null, 0L);
					}
				}

			}, 0L);
		}
		else if (to.isSide())
		{
			// The sprite becomes the stack's new top, and the animated re-layout's completion
			// callback resets its depth and shadow.
			sideStack[seat][toIndex].add(animSprite);
			layoutSideStack(seat, toIndex, true);
		}
		else
		{
			throw new RuntimeException("cannot animate to " + to);
		}

	}

	/**
	 * The center stack shows a placeholder at once; then one sprite per card, from the last card
	 * to the first, flies to the stock. With 4 cards and totalTime 300, starts are 0, 75, 150 and
	 * 225, each move lasts 100, and each fade lasts 50, starting 50 after its card's start.
	 */
	public void animateShuffleCenter(Cards cards, int centerStackIndex)
	{
		final SpriteManager spriteManager = getSpriteManager();
		Deck deck = getDeck();
		int cardCount = cards.size();
		int totalTime = 3 * getCardTurnAnimationTime();

		Point center = centerStack[centerStackIndex].getPosition();
		Point stock = stockTop.getPosition();

		centerStack[centerStackIndex].setCard(Card.PLACEHOLDER);

		for (int j = 0; j < cardCount; ++j)
		{
			int i = cardCount - j;
			Card card = cards.get(i - 1);
			final CardSprite sprite = new CardSprite(deck, card);
			sprite.setDepth(i);
			spriteManager.addSprite(sprite);
			sprite.move(center);
			int delay = j * totalTime / cardCount;
			int fadeTime = totalTime / 6;
			spriteManager.scheduleAnimation(new FadeAnimation(sprite, 255, 0, fadeTime), null,
					delay + fadeTime);
			spriteManager.scheduleAnimation(new MoveAnimation(sprite, center, stock, totalTime / 3),
					new Runnable() {
						public void run()
						{
							spriteManager.removeSprite(sprite);
						}
					}, delay);

		}
	}

	/**
	 * Hand and pay-off sources hand back a clone so the original sprite can stay in place: the
	 * hand slot is deleted with an animation, and the pay-off top immediately shows payOffBottom's
	 * card at its origin. A side source removes and reuses its top sprite. Side lookups use the
	 * seat argument, the others from.getSeat().
	 */
	private CardSprite getAnimSpriteFrom(int seat, CardPos from)
	{
		SpriteManager spriteManager = getSpriteManager();
		if (from.isHand())
		{
			Hand hand = getHand(from.getSeat());
			int index = from.getIndex();
			CardSprite sprite = hand.getSprite(index);
			sprite.setDropShadowAlpha(0);
			CardSprite clone = (CardSprite) sprite.clone();
			spriteManager.addSprite(clone);
			hand.animateDeleteSlot(index, getDeleteAnimationTime(), 0);

			return clone;
		}
		else if (from.isPayOff())
		{
			CardSprite sprite = payOffTop[from.getSeat()];
			CardSprite clone = (CardSprite) sprite.clone();
			spriteManager.addSprite(clone);
			sprite.setCard(payOffBottom[from.getSeat()].getCard());
			sprite.moveToOrigin();
			sprite.setDropShadowAlpha(0);
			sprite.setDepth(PAY_OFF_TOP_DEPTH);
			return clone;
		}
		else if (from.isSide())
		{
			// nothing to delete
			List<CardSprite> stack = sideStack[seat][from.getIndex()];
			return stack.remove(stack.size() - 1);
		}

		throw new RuntimeException("cannot animate move from " + from);
	}

	/**
	 * Flips seat's pay-off top over to the new card.
	 */
	public void animateTurnPayOff(int seat, Card newPayOffTop)
	{
		CardTurnAnimation animation = new CardTurnAnimation(payOffTop[seat], newPayOffTop,
				getCardTurnAnimationTime());

		getSpriteManager().scheduleAnimation(animation, null, 0L);
	}

	/**
	 * Shows the sweep action text in green over the seat's hand.
	 */
	public void animateSweep(int seat)
	{
		getHand(seat).animateAction(
				getResources().getString(R.string.action_sweep),
				Color.GREEN, getPreferences().getAnimationSpeed());

	}

	public void setStockSize(int size)
	{
		stockSize.setText(String.valueOf(size));
		layoutStockSize();
	}

	/**
	 * The bottom sprite shows a card back only when at least two cards remain, so with one card
	 * the placeholder appears beneath the top when it is played or dragged.
	 */
	public void setPayOffSize(int seat, int size)
	{
		if (size <= 1)
			payOffBottom[seat].setCard(Card.PLACEHOLDER);
		else
			payOffBottom[seat].setCard(Card.UNKNOWN);
		
		payOffSize[seat].setText(String.valueOf(size));
		layoutPayOffSize(seat);
	}

	/**
	 * An empty side stack reports its placeholder's center; any unknown position type throws.
	 */
	public Point getCardCenter(CardPos cardPos)
	{
		if (cardPos.isPayOff())
			return payOffTop[cardPos.getSeat()].getCenter();
		else if (cardPos.isCenter())
			return centerStack[cardPos.getIndex()].getCenter();
		else if (cardPos.isSide())
		{
			List<CardSprite> stack = sideStack[cardPos.getSeat()][cardPos.getIndex()];
			if (stack.isEmpty())
				return sidePlaceholder[cardPos.getSeat()][cardPos.getIndex()].getCenter();
			else
				return stack.get(stack.size() - 1).getCenter();
		}
		else if (cardPos.isStock())
			return stockTop.getCenter();
		else if (cardPos.isHand())
		{
			return getHand(cardPos.getSeat()).getSprite(cardPos.getIndex()).getCenter();
		}

		throw new RuntimeException(String.valueOf(cardPos));
	}

	/**
	 * Each stack gets its own block of 100 depths and the seat is ignored, so stack 3, index 4 has
	 * depth 304 on either side.
	 */
	private int getSideCardDepth(int seat, int stack, int index)
	{
		return stack * 100 + index;
	}
}
