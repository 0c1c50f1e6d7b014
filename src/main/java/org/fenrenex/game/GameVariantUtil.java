/*
 * Packs ids into one long: game id, then variant ordinal shifted left by 16, then rating index in
 * the low 16 bits. For example, game 5L<<32 with ordinal 2 and index 3 gives 0x500020003.
 */
package org.fenrenex.game;

public class GameVariantUtil {
	public static final int VARIANT_SHIFT = 16; 
	public static final int RATING_SHIFT = 0;
	
	public static long getVariantId(long gameId, Enum<?> variant) {
		return gameId + (variant.ordinal() << VARIANT_SHIFT); 		
	}

	public static long getGameId(long variantId) {
		// Clears the low 32 bits, so gameId is recovered only if its own low bits were zero.
		return variantId & ~0xffffffffL;
	}

	public static long getRatingId(long variantId, int ratingIndex) {
		return variantId + ratingIndex;
	}
	
	public static int getRatingIndex(long ratingTypeId) {
		return (int)(ratingTypeId & ((1 << VARIANT_SHIFT) - 1));
	}

	public static long getRatingVariantId(long ratingTypeId) {
		return ratingTypeId & ~((1 << VARIANT_SHIFT) - 1);
	}

	public static long getVariantIdFromRatingTypeId(long ratingTypeId) {
		return ratingTypeId & ~((1 << VARIANT_SHIFT) - 1);
	}
}
