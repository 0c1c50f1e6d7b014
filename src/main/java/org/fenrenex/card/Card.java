/*
 * Represents a playing card either as a face and suit or as one of three special kinds (unknown,
 * joker, placeholder) marked by a nonzero special code. Regular cards are normally taken as shared
 * instances from the CARDS matrix through getCard or stringToCard rather than constructed anew.
 * ordinal() and getCard(int) convert between a regular card and its number 0..51, and the joker
 * gets 52. Display names come from a lazily created translator whose Trans methods turn faces,
 * suits and specials into text.
 */
package org.fenrenex.card;

import java.io.Serializable;

import org.fenrenex.translate.Arg;
import org.fenrenex.translate.TranslatorImpl;
import org.fenrenex.translate.TranslatorInterface;

/**
 * A card is immutable. Each card has also an ordinal number. The numbering starts at 0.
 * It re-uses the ordinal numbers of the Face and Suit enums. The ordinal number of the card is
 * suit * 13 + face.
 * The JOKER is placed after all cards. This makes the JOKER the highest card.
 * The other specials (UNKNOWN, PLACEHOLDER) have no ordinal.
 */
public final class Card implements Serializable {
  private static final long serialVersionUID = -8289133214158448961L;

  /**
   * Codes stored in special; 0 marks a regular card with face and suit, so these must stay nonzero
   * and distinct from each other.
   */
  private static final int SPECIAL_UNKNOWN = 1;

  private static final int SPECIAL_JOKER = 2;

  private static final int SPECIAL_PLACEHOLDER = 3;

  /**
   * Creates the translator on the first call and returns the cached instance on later calls.
   */
  public static Trans getTranslator() {
    if (trans == null)
      trans = TranslatorImpl.createTranslator(Trans.class, ".card");
    return trans;
  }

  public static Card newJoker() {
    return new Card(SPECIAL_JOKER);
  }

  public static Card newUnknown() {
    return new Card(SPECIAL_UNKNOWN);
  }

  public static Card newPlaceholder() {
    return new Card(SPECIAL_PLACEHOLDER);
  }

  /**
   * Returns the shared instance, not a new object; indexing by suit then face needs the Suit enum
   * ordered like the CARDS rows (spades, hearts, clubs, diamonds) and Face like the columns (two
   * up to ace).
   */
  public static Card getCard(Face rank, Suit suit) {
    return CARDS[suit.ordinal()][rank.ordinal()];
  }

  /**
   * Only the first character is checked for the specials, so "?" and "?x" both give UNKNOWN, "*"
   * gives JOKER, "-" a fresh placeholder and "." null for an empty spot; otherwise the first
   * character is the face and the second the suit, and any length other than 1 or 2 throws.
   */
  public static Card stringToCard(String spec) {
    if (spec.length() < 1 || spec.length() > 2) {
      throw new RuntimeException("illegal card spec: " + spec);
    }
    if (spec.charAt(0) == '?')
      return UNKNOWN;
    if (spec.charAt(0) == '*')
      return JOKER;
    // A new instance, unlike the shared UNKNOWN and JOKER, yet it still equals PLACEHOLDER because
    // equals compares fields.
    if (spec.charAt(0) == '-')
      return newPlaceholder();
    if (spec.charAt(0) == '.')
      return null;
    if (spec.length() != 2) {
      throw new RuntimeException("illegal card spec: " + spec);
    }
    return getCard(Face.stringToFace(spec.substring(0, 1)), Suit.stringToSuit(spec.substring(1)));
  }

  private static Trans trans;

  // For readability, we define constants for each card.

  public static final Card UNKNOWN = newUnknown();

  public static final Card PLACEHOLDER = newPlaceholder();

  public static final Card OUTLINE = PLACEHOLDER;

  public static final Card JOKER = newJoker();

  public static final Card _2S = new Card(Face.TWO, Suit.SPADES);

  public static final Card _3S = new Card(Face.THREE, Suit.SPADES);

  public static final Card _4S = new Card(Face.FOUR, Suit.SPADES);

  public static final Card _5S = new Card(Face.FIVE, Suit.SPADES);

  public static final Card _6S = new Card(Face.SIX, Suit.SPADES);

  public static final Card _7S = new Card(Face.SEVEN, Suit.SPADES);

  public static final Card _8S = new Card(Face.EIGHT, Suit.SPADES);

  public static final Card _9S = new Card(Face.NINE, Suit.SPADES);

  public static final Card _TS = new Card(Face.TEN, Suit.SPADES);

  public static final Card _JS = new Card(Face.JACK, Suit.SPADES);

  public static final Card _QS = new Card(Face.QUEEN, Suit.SPADES);

  public static final Card _KS = new Card(Face.KING, Suit.SPADES);

  public static final Card _AS = new Card(Face.ACE, Suit.SPADES);
  
  public static final Card _2H = new Card(Face.TWO, Suit.HEARTS);

  public static final Card _3H = new Card(Face.THREE, Suit.HEARTS);

  public static final Card _4H = new Card(Face.FOUR, Suit.HEARTS);

  public static final Card _5H = new Card(Face.FIVE, Suit.HEARTS);

  public static final Card _6H = new Card(Face.SIX, Suit.HEARTS);

  public static final Card _7H = new Card(Face.SEVEN, Suit.HEARTS);

  public static final Card _8H = new Card(Face.EIGHT, Suit.HEARTS);

  public static final Card _9H = new Card(Face.NINE, Suit.HEARTS);

  public static final Card _TH = new Card(Face.TEN, Suit.HEARTS);

  public static final Card _JH = new Card(Face.JACK, Suit.HEARTS);

  public static final Card _QH = new Card(Face.QUEEN, Suit.HEARTS);

  public static final Card _KH = new Card(Face.KING, Suit.HEARTS);

  public static final Card _AH = new Card(Face.ACE, Suit.HEARTS);

  public static final Card _2C = new Card(Face.TWO, Suit.CLUBS);

  public static final Card _3C = new Card(Face.THREE, Suit.CLUBS);

  public static final Card _4C = new Card(Face.FOUR, Suit.CLUBS);

  public static final Card _5C = new Card(Face.FIVE, Suit.CLUBS);

  public static final Card _6C = new Card(Face.SIX, Suit.CLUBS);

  public static final Card _7C = new Card(Face.SEVEN, Suit.CLUBS);

  public static final Card _8C = new Card(Face.EIGHT, Suit.CLUBS);

  public static final Card _9C = new Card(Face.NINE, Suit.CLUBS);

  public static final Card _TC = new Card(Face.TEN, Suit.CLUBS);

  public static final Card _JC = new Card(Face.JACK, Suit.CLUBS);

  public static final Card _QC = new Card(Face.QUEEN, Suit.CLUBS);

  public static final Card _KC = new Card(Face.KING, Suit.CLUBS);

  public static final Card _AC = new Card(Face.ACE, Suit.CLUBS);

  public static final Card _2D = new Card(Face.TWO, Suit.DIAMONDS);

  public static final Card _3D = new Card(Face.THREE, Suit.DIAMONDS);

  public static final Card _4D = new Card(Face.FOUR, Suit.DIAMONDS);

  public static final Card _5D = new Card(Face.FIVE, Suit.DIAMONDS);

  public static final Card _6D = new Card(Face.SIX, Suit.DIAMONDS);

  public static final Card _7D = new Card(Face.SEVEN, Suit.DIAMONDS);

  public static final Card _8D = new Card(Face.EIGHT, Suit.DIAMONDS);

  public static final Card _9D = new Card(Face.NINE, Suit.DIAMONDS);

  public static final Card _TD = new Card(Face.TEN, Suit.DIAMONDS);

  public static final Card _JD = new Card(Face.JACK, Suit.DIAMONDS);

  public static final Card _QD = new Card(Face.QUEEN, Suit.DIAMONDS);

  public static final Card _KD = new Card(Face.KING, Suit.DIAMONDS);

  public static final Card _AD = new Card(Face.ACE, Suit.DIAMONDS);

  // This creates a matrix of cards, indexed by suit ordinal and face ordinal.
  public static final Card[][] CARDS = { 
           {_2S,_3S,_4S,_5S,_6S,_7S,_8S,_9S,_TS,_JS,_QS,_KS,_AS }, 
           {_2H,_3H,_4H,_5H,_6H,_7H,_8H,_9H,_TH,_JH,_QH,_KH,_AH }, 
           {_2C,_3C,_4C,_5C,_6C,_7C,_8C,_9C,_TC,_JC,_QC,_KC,_AC }, 
           {_2D,_3D,_4D,_5D,_6D,_7D,_8D,_9D,_TD,_JD,_QD,_KD,_AD } 
  };

  /**
   * Both face and suit are null for special cards; special tells which case applies.
   */
  private Face face;

  private Suit suit;

  private int special;

  /**
   * Rejects only the case where both parts are null, so a single null part is accepted; special
   * stays 0, making the card regular.
   */
  public Card(Face rank, Suit suit) {
    if (rank == null && suit == null)
      throw new RuntimeException();
    this.face = rank;
    this.suit = suit;
    this.special = 0;
  }

  /**
   * Used only for the special kinds; a zero code throws because 0 is reserved for regular cards.
   */
  private Card(int special) {
    if (special != 0) {
      this.face = null;
      this.suit = null;
    } else
      throw new RuntimeException();
    this.special = special;
  }

  public Card() {
  }
  
  public Face getFace() {
    return face;
  }

  public Suit getSuit() {
    return suit;
  }

  public boolean isSpecial() {
    return special != 0;
  }

  public boolean isUnknown() {
    return special == SPECIAL_UNKNOWN;
  }

  public boolean isJoker() {
    return special == SPECIAL_JOKER;
  }

  public boolean isPlaceholder() {
    return special == SPECIAL_PLACEHOLDER;
  }

  /**
   * Regular cards join the face and suit texts; each special string starts with the character
   * stringToCard recognizes, so it parses back to the same kind.
   */
  @Override
  public String toString() {
    switch (special) {
      case 0:
        return this.face.toString() + this.suit.toString();
      case SPECIAL_UNKNOWN:
        return "??";
      case SPECIAL_JOKER:
        return "**";
      case SPECIAL_PLACEHOLDER:
        return "--";
      default:
        throw new RuntimeException(String.valueOf(special));
    }
  }

  /**
   * Combines the same three fields that equals compares, so equal cards get equal hash codes.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((face == null) ? 0 : face.hashCode());
    result = prime * result + special;
    result = prime * result + ((suit == null) ? 0 : suit.hashCode());
    return result;
  }

  /**
   * Compares by value: a null face or suit matches only null, so two special cards of the same
   * kind are equal even when created separately.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Card other = (Card) obj;
    if (face == null) {
      if (other.face != null)
        return false;
    } else if (!face.equals(other.face))
      return false;
    if (special != other.special)
      return false;
    if (suit == null) {
      if (other.suit != null)
        return false;
    } else if (!suit.equals(other.suit))
      return false;
    return true;
  }

  /**
   * Regular cards get suit * 13 + face, for example the eight of hearts is 1 * 13 + 6 = 19 with
   * the enum order CARDS uses; the joker gets 52, one past the last regular card, and unknown or
   * placeholder throw.
   */
  public int ordinal() {
    switch (special) {
      case SPECIAL_JOKER:
        return 4 * 13;
      case 0:
        return suit.ordinal() * 13 + face.ordinal();
      default:
        throw new RuntimeException("no ordinal for special: " + special);
    }
  }
  
  /**
   * Specials are named as a whole by specialName; regular cards get face and suit names translated
   * separately and then combined by cardName.
   */
  public String getName(Trans trans) {
    if (isSpecial()) {
      return trans.specialName(this);
    } else {
      return trans.cardName(trans.faceName(face), trans.suitName(suit));
    }
  }

  public String getName() {
    return getName(getTranslator());
  }

  /**
   * Inverse of ordinal() for regular cards: 19 gives row 19 / 13 = 1 and column 19 % 13 = 6, the
   * eight of hearts; only 0..51 fall inside the matrix.
   */
  public static Card getCard(int ordinal) {
    return CARDS[ordinal / 13][ordinal % 13];
  }

  /**
   * Text lookups that getName uses to build display names; getTranslator obtains an implementation
   * from TranslatorImpl.
   */
  public interface Trans extends TranslatorInterface {

    public String specialName(Card card);

    public String faceName(Face face);

    public String faceShort(Face face);

    public String suitName(Suit suit);

    public String suitShort(Suit suit);

    public String cardName(@Arg String faceName, @Arg String suitName);
  }

}
