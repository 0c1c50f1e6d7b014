/*
 * Enumerates the nine Spite variants, one for each pairing of a card count (25, 20 or 15) with a
 * difficulty. getVariant is the reverse lookup from such a pair to its constant. Each variant
 * reports a distinct numeric id and the two-seat count from SpiteRules.
 */
package org.fenrenex.games.card.spite;

import org.fenrenex.game.GameVariant;

public enum SpiteVariant implements GameVariant
{
	EASY_25(25, SpiteDifficulty.EASY),
	EASY_20(20, SpiteDifficulty.EASY),
	EASY_15(15, SpiteDifficulty.EASY),
	MEDIUM_25(25, SpiteDifficulty.MEDIUM),
	MEDIUM_20(20, SpiteDifficulty.MEDIUM),
	MEDIUM_15(15, SpiteDifficulty.MEDIUM),
	HARD_25(25, SpiteDifficulty.HARD),
	HARD_20(20, SpiteDifficulty.HARD),
	HARD_15(15, SpiteDifficulty.HARD);
	private int cardCount;
	private SpiteDifficulty difficulty;

	private SpiteVariant(int cardCount, SpiteDifficulty difficulty)
	{
		this.cardCount = cardCount;
		this.difficulty = difficulty;
	}
	

	@Override
	public long getVariantId()
	{
		// Adds the ordinal shifted left 16 bits to a fixed base, so ids step by 65536 in
		// declaration order; HARD_15, ordinal 8, gets base + 524288. Reordering or inserting
		// constants changes the ids.
		return 8218770793954279424L + ((long)ordinal() <<16);
	}


	public int getCardCount()
	{
		return cardCount;
	}


	public SpiteDifficulty getDifficulty()
	{
		return difficulty;
	}
	/**
	 * Only counts 25, 20 and 15 are accepted. Any other count throws a RuntimeException carrying
	 * that count as its message, as does an unhandled difficulty. A null difficulty throws
	 * NullPointerException in the inner switch.
	 */
	public static SpiteVariant getVariant(int cardCount, SpiteDifficulty difficulty)
	{
		switch (cardCount)
		{
			case 25:
				switch (difficulty)
				{
					case EASY:
						return EASY_25;
					case MEDIUM:
						return MEDIUM_25;
					case HARD:
						return HARD_25;
					default:
						throw new RuntimeException(String.valueOf(difficulty));
				}
			case 20:
				switch (difficulty)
				{
					case EASY:
						return EASY_20;
					case MEDIUM:
						return MEDIUM_20;
					case HARD:
						return HARD_20;
					default:
						throw new RuntimeException(String.valueOf(difficulty));
				}
			case 15:
				switch (difficulty)
				{
					case EASY:
						return EASY_15;
					case MEDIUM:
						return MEDIUM_15;
					case HARD:
						return HARD_15;
					default:
						throw new RuntimeException(String.valueOf(difficulty));
				}
			default:
				throw new RuntimeException(String.valueOf(cardCount));
		}
	}

	
	@Override
	public int getSeatCount()
	{
		return SpiteRules.SEAT_COUNT;
	}
}
