package org.fenrenex.util;

import java.io.Serializable;

/**
 * A reproducible random sequence. The state is fully fixed by the initial seed and the number of
 * syncs: a minor sync (after each move) and a major sync (after each game) each restart the
 * sequence from a state mixed from the initial seed and the sync counts, so a replay from the
 * initial seed gets the same numbers however many were drawn in between. The numbers come from
 * the linear congruential generator of java.util.Random.
 */
public class RandomGenerator implements Serializable {

	private static final long serialVersionUID = -3129463532317407610L;

	private static final long MULTIPLIER = 0x5DEECE66DL;

	/**
	 * Keeps the state at the 48 bits the generator works on.
	 */
	private static final long MASK = (1L << 48) - 1;

	private long initialSeed;

	private int majorCount;

	private int minorCount;

	private long seed;

	/**
	 * For the JSON mapper, which sets the fields.
	 */
	public RandomGenerator() {
	}

	public RandomGenerator(long initialSeed) {
		setInitialSeed(initialSeed);
	}

	public long getInitialSeed() {
		return initialSeed;
	}

	/**
	 * Starts over from the new seed, with the sync counts at zero.
	 */
	public void setInitialSeed(long initialSeed) {
		this.initialSeed = initialSeed;
		majorCount = 0;
		minorCount = 0;
		restart();
	}

	/**
	 * The current state, usable as the seed of a child generator.
	 */
	public long getSeed() {
		return seed;
	}

	public void minorSync() {
		minorCount++;
		restart();
	}

	/**
	 * Also sets the minor count back to zero.
	 */
	public void majorSync() {
		majorCount++;
		minorCount = 0;
		restart();
	}

	private void restart() {
		// The state depends only on initialSeed and the two counts, not on how many numbers were
		// drawn. The int counts are widened to long before the multiply.
		long z = initialSeed + majorCount * 0x9E3779B97F4A7C15L + minorCount * 0xC2B2AE3D27D4EB4FL;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		seed = (z ^ (z >>> 31)) & MASK;
	}

	private int next(int bits) {
		seed = (seed * MULTIPLIER + 0xBL) & MASK;
		// next(31) returns the top 31 of the 48 state bits.
		return (int) (seed >>> (48 - bits));
	}

	/**
	 * A value from 0 (inclusive) to n (exclusive); n must be positive.
	 */
	public int nextInt(int n) {
		if (n <= 0)
			throw new IllegalArgumentException("n must be positive: " + n);
		// A power of two takes the high bits directly: n = 8 gives the top 3 bits of next(31).
		if ((n & -n) == n)
			return (int) ((n * (long) next(31)) >> 31);
		int bits, value;
		do {
			bits = next(31);
			value = bits % n;
		} while (bits - value + (n - 1) < 0);
		return value;
	}
}
