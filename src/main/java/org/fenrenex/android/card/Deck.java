/*
 * Cuts a card sheet of 13 columns by 4 rows into one bitmap per card, keeps the joker, back, empty
 * and shadow images beside it, and draws any card on a Canvas, squeezed sideways when a turn angle
 * is given. A Deck built from a Context has no bitmaps until setMaxSize picks a size from the
 * descriptor list, loads that size's images and tells subscribed listeners. A Deck built from
 * bitmaps takes its card size from the sheet instead. cardWidth and cardHeight are the natural
 * size of the loaded images, while curWidth and curHeight are the size cards are drawn at.
 */
package org.fenrenex.android.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.util.ResourceLoader;
import org.fenrenex.card.Card;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;

public class Deck {

	/**
	 * Shared by all decks; the static initializer turns on anti-aliasing.
	 */
	public static final Paint PAINT = new Paint();

	/**
	 * Ordered from small to large; selectDeck keeps the last entry that fits, so this order makes
	 * it the largest fitting one.
	 */
	private static final DeckDescriptor[] DESCRIPTORS = new DeckDescriptor[] {
		new DeckDescriptor("_43x64", 43, 64),
		new DeckDescriptor("_67x91", 67, 91),
		new DeckDescriptor("_79x123", 79, 123),
		new DeckDescriptor("_107x150", 107, 150),
		new DeckDescriptor("_132x190", 132, 190),
		new DeckDescriptor("_167x242", 167, 242),
		new DeckDescriptor("_221x320", 221, 320),
	};

	/**
	 * Static, so setDeckDescriptors changes the choice for every Deck at once.
	 */
	private static DeckDescriptor[] descriptors = DESCRIPTORS;

	private int cardWidth;

	private int cardHeight;

	/**
	 * Drawing size: after setMaxSize it is the available space capped at cardWidth, so cards are
	 * only ever shrunk.
	 */
	private int curWidth;

	private int curHeight;

	private DeckDescriptor currentDeck;

	/**
	 * Scratch rectangles, overwritten by each drawCardBitmap call.
	 */
	private final Rect srcRect = new Rect();

	private final RectF destRect = new RectF();

	private final Rect srcShadowRect = new Rect();

	private final RectF destShadowRect = new RectF();

	/**
	 * Indexed as [suit ordinal][face ordinal], so Suit may have at most 4 values and Face at most
	 * 13.
	 */
	private final Bitmap[][] cards = new Bitmap[4][13];

	private Bitmap jokerBitmap;

	private Bitmap emptyBitmap;

	private Bitmap backBitmap;

	/**
	 * Face strips cut on demand by getFaceBitmap; null means they must be cut again from the
	 * current deck.
	 */
	private Bitmap[] faces;

	private Context context;

	private Bitmap shadow;

	private int shadowWidth;

	private int shadowHeight;

	private final EventHelper<Listener> helper;

	/**
	 * Resource keys are built from the enum names, such as "g4a_face_" plus the face name, and
	 * both names are then put into the "g4a_card" string.
	 */
	public static String getCardName(final Context context, final Card card) {
		final ResourceLoader resources = new ResourceLoader(context);
		return resources.getString("g4a_card", resources.getString("g4a_face_" + card.getFace().name()),
			resources.getString("g4a_suit_" + card.getSuit().name()));
	}

	/**
	 * All sizes stay zero and all bitmaps null until setMaxSize has selected a deck.
	 */
	public Deck(final Context context) {
		this.context = context;
		helper = new EventHelper<Listener>(Listener.class);
	}

	public Deck(final Bitmap cardsImage, final Bitmap jokerImage, final Bitmap backImage, final Bitmap emptyImage,
	final Bitmap shadow) {
		// Integer division drops any remainder: a sheet 858 px wide gives cards 66 px wide.
		cardWidth = cardsImage.getWidth() / 13;
		cardHeight = cardsImage.getHeight() / 4;
		// Must come after the card size is set, because setBitmaps crops the sheet with it.
		setBitmaps(cardsImage, jokerImage, backImage, emptyImage, shadow);
		curWidth = cardWidth;
		curHeight = cardHeight;
		helper = new EventHelper<Listener>(Listener.class);
	}

	public Subscription subscribeListener(final Listener l) {
		return helper.subscribe(l);
	}

	/**
	 * Each card is cut at (face ordinal × cardWidth, suit ordinal × cardHeight); for example, suit
	 * ordinal 2 and face ordinal 5 start at (5w, 2h). Every image passes through initializeBitmap.
	 */
	public void setBitmaps(final Bitmap cardsImage, final Bitmap jokerImage, final Bitmap backImage,
	final Bitmap emptyImage, final Bitmap shadow) {
		for (final Suit suit : Suit.values()) {
			final int row = suit.ordinal();
			final int top = row * cardHeight;
			for (final Face face : Face.values()) {
				final int col = face.ordinal();
				final Bitmap cropped = Bitmap.createBitmap(cardsImage, col * cardWidth, top, cardWidth, cardHeight);
				final Card card = new Card(face, suit);
				cards[row][col] = initializeBitmap(card, cropped);
			}
		}

		// The back image is tagged with the unknown card and the empty image with a null card.
		backBitmap = initializeBitmap(Card.UNKNOWN, backImage);
		emptyBitmap = initializeBitmap(null, emptyImage);
		jokerBitmap = initializeBitmap(Card.newJoker(), jokerImage);

		this.shadow = shadow;
		shadowWidth = shadow.getWidth();
		shadowHeight = shadow.getHeight();

		// Cleared so the next getFaceBitmap call cuts the faces of the deck just loaded.
		faces = null;
	}

	/**
	 * Dispatch order matters: null gives the empty image, joker and unknown cards are checked
	 * before suit and face are read.
	 */
	public Bitmap getCardBitmap(final Card card) {
		if (card == null) {
			return emptyBitmap;
		} else if (card.isJoker()) {
			return jokerBitmap;
		} else if (card.isUnknown()) {
			return backBitmap;
		} else {
			final Suit suit = card.getSuit();
			final Face face = card.getFace();
			return cards[suit.ordinal()][face.ordinal()];
		}
	}

	/**
	 * Uses the same dispatch as getCardBitmap and replaces the image in one slot only.
	 */
	public void setCardBitmap(final Card card, final Bitmap bitmap) {
		if (card == null) {
			emptyBitmap = bitmap;
		} else if (card.isJoker()) {
			jokerBitmap = bitmap;
		} else if (card.isUnknown()) {
			backBitmap = bitmap;
		} else {
			final Suit suit = card.getSuit();
			final Face face = card.getFace();
			cards[suit.ordinal()][face.ordinal()] = bitmap;
		}
	}

	/**
	 * A null card draws nothing, while a placeholder card draws the empty image; all cards are
	 * drawn at the current size.
	 */
	public void drawCard(final Canvas canvas, final Card card, final int x, final int y, final Paint paint,
		final float deltaAngle, final int alpha, final int shadowAlpha) {
		if (card == null) {
			// NOOP
		} else {
			Bitmap bitmap;
			if (card.isJoker()) {
				bitmap = jokerBitmap;
			} else if (card.isUnknown()) {
				bitmap = backBitmap;
			} else if (card.isPlaceholder()) {
				bitmap = emptyBitmap;
			} else {
				final Suit suit = card.getSuit();
				final Face face = card.getFace();
				bitmap = cards[suit.ordinal()][face.ordinal()];
			}
			drawCardBitmap(canvas, x, y, paint, bitmap, getWidth(), getHeight(), deltaAngle, alpha, shadowAlpha);
		}
	}

	/**
	 * Hook run for every image in setBitmaps; the default keeps each image as it is.
	 */
	protected Bitmap initializeBitmap(final Card card, final Bitmap original) {
		return original;
	}

	/**
	 * deltaAngle is in radians. Each side is pulled in by dx = width/2 × sin(angle), with width/2
	 * in integer division: width 67 and angle π/6 give 33 × 0.5 = 16.5. Sets the paint's alpha and
	 * leaves it changed.
	 */
	void drawCardBitmap(final Canvas canvas, final int x, final int y, final Paint paint, final Bitmap bitmap,
		final int width, final int height, final float deltaAngle, final int alpha, final int shadowAlpha) {
		final float dx;
		if (deltaAngle != 0) {
			dx = (float) (width / 2 * Math.sin(deltaAngle));
		} else {
			dx = 0;
		}

		// The shadow image matches the natural card size, so it is left out whenever cards are
		// drawn smaller.
		if (shadowAlpha > 0 && curWidth == cardWidth && curHeight == cardHeight) {
			paint.setAlpha(shadowAlpha);
			if (dx == 0) {
				srcShadowRect.set(0, 0, shadowWidth, shadowHeight);
				destShadowRect.set(x, y, x + shadowWidth, y + shadowHeight);
				canvas.drawBitmap(shadow, srcShadowRect, destShadowRect, paint);
			} else {
				// Splits the shadow at the card's middle and shifts both halves inward by dx, like
				// the card: the left part goes from x+dx to xm and the right part from xm to
				// xm+shadowWidth−w2−dx.
				final int w2 = cardWidth / 2;
				final int xm = x + w2;
				srcShadowRect.set(0, 0, (int) (w2 - dx), shadowHeight);
				destShadowRect.set(x + dx, y, xm, y + shadowHeight);
				canvas.drawBitmap(shadow, srcShadowRect, destShadowRect, paint);

				srcShadowRect.set((int) (w2 + dx), 0, shadowWidth, shadowHeight);
				destShadowRect.set(xm, y, xm + shadowWidth - w2 - dx, y + shadowHeight);
				canvas.drawBitmap(shadow, srcShadowRect, destShadowRect, paint);

			}
		}
		// The source rect covers the whole bitmap, so the card is scaled to the destination
		// size.
		srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		destRect.set(x, y, x + width, y + height);
		// Insetting both edges keeps the squeezed card centred. With x 0, width 67 and dx 16.5,
		// the card spans 16.5 to 50.5.
		destRect.left += dx;
		destRect.right -= dx;
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
	}

	public int getWidth() {
		return curWidth;
	}

	public int getHeight() {
		return curHeight;
	}

	public int getCardWidth() {
		return cardWidth;
	}

	public int getCardHeight() {
		return cardHeight;
	}

	/**
	 * Example: for a space of 100×140 the fitting decks are 43x64, 67x91 and 79x123, so the
	 * largest is chosen and the current size becomes min(100, 79) × min(140, 123) = 79×123.
	 */
	public void setMaxSize(final GamePreferences prefs, final int width, int height) {
		selectDeck(prefs, width, height);
		curWidth = Math.min(width, cardWidth);
		curHeight = Math.min(height, cardHeight);
	}

	/**
	 * Does nothing without a Context. Width may equal the space, but height must be strictly
	 * smaller. With small cards the deck one step below the last fitting one is taken, so 100×140
	 * gives 67x91. If nothing fits, the first descriptor is kept, and setMaxSize then draws it
	 * shrunk without a shadow.
	 */
	private void selectDeck(final GamePreferences prefs, final int width, int height) {
		if (context != null) {
			DeckDescriptor desiredDeck = descriptors[0];
			DeckDescriptor bestMatch = desiredDeck;
			for (final DeckDescriptor deck : descriptors) {
				if (deck.getWidth() <= width && deck.getHeight() < height) {
					// with small cards, take the fitting deck one size below the largest fitting one
					desiredDeck = prefs.isSmallCards() ? bestMatch : deck;
					bestMatch = deck;
				}
			}

			// Images are reloaded, and listeners told, only when the chosen descriptor object
			// changes. Listeners are told after the new bitmaps are in place.
			if (desiredDeck != currentDeck) {
				this.currentDeck = desiredDeck;
				cardWidth = desiredDeck.getWidth();
				cardHeight = desiredDeck.getHeight();
				setBitmaps(desiredDeck.loadCards(context), desiredDeck.loadJoker(context),
					desiredDeck.loadBack(context), desiredDeck.loadEmpty(context), desiredDeck.loadShadow(context));
				helper.getDelegate().deckChanged();
			}
		}
	}

	/**
	 * Needs a deck chosen by selectDeck. The faces image is split into equal strips, one per Face
	 * value. Each strip starts at idx × srcWidth / n, so width 1000 and 13 faces give strips 76
	 * wide, and the last one starts at 923 and stays inside the image.
	 */
	public Bitmap getFaceBitmap(final Face face) {
		if (faces == null) {
			final Bitmap srcBitmap = currentDeck.loadFaces(context);
			final Face[] values = Face.values();
			faces = new Bitmap[values.length];
			final int srcWidth = srcBitmap.getWidth();
			final int facesWidth = srcWidth / values.length;
			final int facesHeight = srcBitmap.getHeight();
			for (final Face myFace : values) {
				final int face_idx = myFace.ordinal();
				final Bitmap faceBitmap = Bitmap.createBitmap(srcBitmap, face_idx * srcWidth / values.length, 0,
					facesWidth, facesHeight);
				faces[face_idx] = faceBitmap;
			}
		}
		return faces[face.ordinal()];
	}

	/**
	 * Called after selectDeck has loaded a new deck size.
	 */
	public interface Listener {

		void deckChanged();
	}

	static {
		PAINT.setAntiAlias(true);
	}

	/**
	 * Takes effect on the next selectDeck call of every Deck. Order the entries by ascending size,
	 * because the last fitting one wins.
	 */
	public static void setDeckDescriptors(final DeckDescriptor[] deckDescriptors) {
		descriptors = deckDescriptors;
	}

}
