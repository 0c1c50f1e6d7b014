/*
 * Holds a set of regular cards as the bits of one long, where bit i is set when the card with
 * ordinal i is present, so adding, removing, union and difference are single bitwise operations.
 * Two APIs work on the same bits: Card-based methods shift 1 by the card's ordinal, while
 * long-based methods take ready masks such as the CARD_ constants or the result of getCardNumber.
 * Static helpers convert between ordinals, one-bit masks and Card objects through Card.getCard.
 */
package org.fenrenex.card;

/**
 * A dead simple representation of a set of cards, for you horn rimmed glasses
 * aficionados. Internally represented as a long, one bit per card ordinal.
 * 
 */
public class CardSet {

	/** Size of a full set / number of cards in a full set. */
	public static final int CARD_COUNT = 52;

	/**
	 * Bits 0 to 51 set: 1L << 52 is bit 52 alone, and subtracting 1 turns it into the 52 bits
	 * below it.
	 */
	private static final long FULL_DECK = (1L << CARD_COUNT) - 1;

	/**
	 * Each constant is a single bit at the card's ordinal. For example, CARD_3S is 1L << 1.
	 */
	public static final long CARD_2S = 1L << Card._2S.ordinal();

	public static final long CARD_3S = 1L << Card._3S.ordinal();

	public static final long CARD_4S = 1L << Card._4S.ordinal();

	public static final long CARD_5S = 1L << Card._5S.ordinal();

	public static final long CARD_6S = 1L << Card._6S.ordinal();

	public static final long CARD_7S = 1L << Card._7S.ordinal();

	public static final long CARD_8S = 1L << Card._8S.ordinal();

	public static final long CARD_9S = 1L << Card._9S.ordinal();

	public static final long CARD_TS = 1L << Card._TS.ordinal();

	public static final long CARD_JS = 1L << Card._JS.ordinal();

	public static final long CARD_QS = 1L << Card._QS.ordinal();

	public static final long CARD_KS = 1L << Card._KS.ordinal();

	public static final long CARD_AS = 1L << Card._AS.ordinal();

	public static final long CARD_2H = 1L << Card._2H.ordinal();

	public static final long CARD_3H = 1L << Card._3H.ordinal();

	public static final long CARD_4H = 1L << Card._4H.ordinal();

	public static final long CARD_5H = 1L << Card._5H.ordinal();

	public static final long CARD_6H = 1L << Card._6H.ordinal();

	public static final long CARD_7H = 1L << Card._7H.ordinal();

	public static final long CARD_8H = 1L << Card._8H.ordinal();

	public static final long CARD_9H = 1L << Card._9H.ordinal();

	public static final long CARD_TH = 1L << Card._TH.ordinal();

	public static final long CARD_JH = 1L << Card._JH.ordinal();

	public static final long CARD_QH = 1L << Card._QH.ordinal();

	public static final long CARD_KH = 1L << Card._KH.ordinal();

	public static final long CARD_AH = 1L << Card._AH.ordinal();

	public static final long CARD_2C = 1L << Card._2C.ordinal();

	public static final long CARD_3C = 1L << Card._3C.ordinal();

	public static final long CARD_4C = 1L << Card._4C.ordinal();

	public static final long CARD_5C = 1L << Card._5C.ordinal();

	public static final long CARD_6C = 1L << Card._6C.ordinal();

	public static final long CARD_7C = 1L << Card._7C.ordinal();

	public static final long CARD_8C = 1L << Card._8C.ordinal();

	public static final long CARD_9C = 1L << Card._9C.ordinal();

	public static final long CARD_TC = 1L << Card._TC.ordinal();

	public static final long CARD_JC = 1L << Card._JC.ordinal();

	public static final long CARD_QC = 1L << Card._QC.ordinal();

	public static final long CARD_KC = 1L << Card._KC.ordinal();

	public static final long CARD_AC = 1L << Card._AC.ordinal();

	public static final long CARD_2D = 1L << Card._2D.ordinal();

	public static final long CARD_3D = 1L << Card._3D.ordinal();

	public static final long CARD_4D = 1L << Card._4D.ordinal();

	public static final long CARD_5D = 1L << Card._5D.ordinal();

	public static final long CARD_6D = 1L << Card._6D.ordinal();

	public static final long CARD_7D = 1L << Card._7D.ordinal();

	public static final long CARD_8D = 1L << Card._8D.ordinal();

	public static final long CARD_9D = 1L << Card._9D.ordinal();

	public static final long CARD_TD = 1L << Card._TD.ordinal();

	public static final long CARD_JD = 1L << Card._JD.ordinal();

	public static final long CARD_QD = 1L << Card._QD.ordinal();

	public static final long CARD_KD = 1L << Card._KD.ordinal();

	/**
	 * With the ordering Card uses, the ace of diamonds has ordinal 3 * 13 + 12 = 51, the top bit
	 * of FULL_DECK.
	 */
	public static final long CARD_AD = 1L << Card._AD.ordinal();

	public static final CardSet CARDS_SPADES = new CardSet(CARD_2S | CARD_3S | CARD_4S | CARD_5S | CARD_6S | CARD_7S | CARD_8S
			| CARD_9S | CARD_TS | CARD_JS | CARD_QS | CARD_KS | CARD_AS);

	public static final CardSet CARDS_HEARTS = new CardSet(CARD_2H | CARD_3H | CARD_4H | CARD_5H | CARD_6H | CARD_7H | CARD_8H
			| CARD_9H | CARD_TH | CARD_JH | CARD_QH | CARD_KH | CARD_AH);

	public static final CardSet CARDS_CLUBS = new CardSet(CARD_2C | CARD_3C | CARD_4C | CARD_5C | CARD_6C | CARD_7C | CARD_8C
			| CARD_9C | CARD_TC | CARD_JC | CARD_QC | CARD_KC | CARD_AC);

	public static final CardSet CARDS_DIAMONDS = new CardSet(CARD_2D | CARD_3D | CARD_4D | CARD_5D | CARD_6D | CARD_7D | CARD_8D
			| CARD_9D | CARD_TD | CARD_JD | CARD_QD | CARD_KD | CARD_AD);

	/**
	 * Indexed by Suit ordinal in removeSuit, so its order must match the Suit enum and the CARDS
	 * rows.
	 */
	public static final CardSet[] PER_SUIT = { CARDS_SPADES, CARDS_HEARTS, CARDS_CLUBS, CARDS_DIAMONDS };

	public static CardSet createFullDeck() {
		return new CardSet(FULL_DECK);
	}

	private static final Suit[] SUITS = Suit.values();

	private static final Face[] FACES = Face.values();

	/**
	 * Takes an ordinal 0..51, not a mask: 19 gives SUITS[1], and getFace(19) gives FACES[6].
	 */
	public static Suit getSuit(int number) {
		return SUITS[number / 13];
	}

	public static Face getFace(int number) {
		return FACES[number % 13];
	}

	/**
	 * Takes a one-bit mask, unlike getSuit and getFace, which take ordinals.
	 */
	public static String toString(long number) {
		return getCard(number).toString();
	}

	/**
	 * Returns a one-bit mask, not an ordinal, for use with add(long), contains(long) and
	 * remove(long).
	 */
	public static long getCardNumber(Card card) {
		return 1L << card.ordinal();
	}

	/**
	 * Uses the index of the lowest set bit as the ordinal, so a mask with several bits yields its
	 * lowest card; for zero, numberOfTrailingZeros returns 64, beyond the last ordinal.
	 */
	public static Card getCard(long ofOneBit) {
		return Card.getCard(Long.numberOfTrailingZeros(ofOneBit));
	}

	/**
	 * Bit i set means the card with ordinal i is in the set; it starts at 0, the empty set.
	 */
	private long cards;

	public CardSet(Cards init) {
		for (Card card : init) {
			add(card);
		}
	}

	/**
	 * Copies the long value, so later changes to either set do not affect the other.
	 */
	public CardSet(CardSet other) {
		this(other.cards);
	}

	private CardSet(long init) {
		cards = init;
	}

	public void clear() {
		cards = 0;
	}

	/**
	 * Sets the bit at the card's ordinal, and adding a card already present changes nothing;
	 * unknown and placeholder cards throw because ordinal() throws, and the joker sets bit 52,
	 * outside FULL_DECK.
	 */
	public void add(Card card) {
		cards |= 1L << card.ordinal();
	}

	public boolean contains(Card singleCard) {
		return (cards & (1L << singleCard.ordinal())) != 0;
	}

	public void remove(Card card) {
		cards &= ~(1L << card.ordinal());
	}

	public void add(long cardNumbers) {
		cards |= cardNumbers;
	}

	/**
	 * True if any bit of the mask is present, not only if all are; for a single CARD_ constant
	 * that is plain membership.
	 */
	public boolean contains(long cardNumbers) {
		return (cards & cardNumbers) != 0;
	}

	/**
	 * Clears every bit of the mask; bits already clear stay clear.
	 */
	public void remove(long cardNumbers) {
		cards &= ~cardNumbers;
	}

	public void addAll(CardSet other) {
		cards |= other.cards;
	}

	public void removeAll(CardSet other) {
		cards &= ~other.cards;
	}

	/**
	 * Clears the 13 bits of that suit through its PER_SUIT mask.
	 */
	public void removeSuit(Suit suit) {
		removeAll(PER_SUIT[suit.ordinal()]);
	}

	/**
	 * Walks all 64 bit positions from lowest to highest, so cards print in ordinal order,
	 * separated by commas, and an empty set gives an empty string.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Long.SIZE; i++) {
			if (contains(1L << i)) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(CardSet.toString(1L << i));
			}
		}
		return sb.toString();
	}

}
