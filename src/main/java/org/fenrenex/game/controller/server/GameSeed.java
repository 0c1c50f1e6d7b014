/*
 * Holds the seeds for a game's random generators in one long array: slot 0 is the hidden model's
 * seed and slot i + 1 is seat i's seed. A seed can be built from explicit values, recovered from a
 * live model's initial seeds, parsed from a comma-separated string, or drawn fresh from a shared
 * static Random. toString writes the decimal comma form that the String constructor reads back,
 * and equality and hash depend only on the array.
 */
package org.fenrenex.game.controller.server;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.json.serializer.LongSerializer;

public class GameSeed implements Serializable {

    /**
     * Shared by every GameSeed(int) call; initRandomGenerator can install it before first use,
     * otherwise that constructor creates it lazily.
     */
    private static Random random;
    
    public final static void initRandomGenerator(Random r) {
        random = r;
    }

    private static final long serialVersionUID = -6514848349463672894L;

    /**
     * Reads each generator's initial seed back in slot order, so for a model with 2 seats the
     * result holds 3 longs.
     */
    public static GameSeed reconstructGameSeed(GameModel<?, ?, ?> model) {
        HiddenModel hiddenModel = model.getHiddenModel();
        int seatCount = model.getSeatCount();
        long[] seeds = new long[1 + seatCount];
        seeds[0] = hiddenModel.getRandomGenerator().getInitialSeed();
        for (int i = 0; i < seatCount; i++) {
            PrivateModel privateModel = model.getPrivateModel(i);
            seeds[i + 1] = privateModel.getRandomGenerator().getInitialSeed();
        }
        return new GameSeed(seeds);
    }

    private long[] seeds;

    /**
     * Example: GameSeed(7, 11, 13) stores [7, 11, 13], a hidden seed of 7 and seatCount 2.
     */
    public GameSeed(long hiddenSeed, long... playerSeeds) {
        seeds = new long[playerSeeds.length + 1];
        int i = 0;
        seeds[i++] = hiddenSeed;
        for (int j = 0; j < playerSeeds.length; j++)
            seeds[i++] = playerSeeds[j];
    }

    public GameSeed(long[] seeds) {
        this.seeds = new long[seeds.length];
        for (int i = 0; i < seeds.length; i++)
            this.seeds[i] = seeds[i];
    }

    /**
     * Tokens starting with 0x are decoded from their remainder by LongSerializer, and all others
     * go to Long.parseLong. Tokens are not trimmed, so "1, 2" throws NumberFormatException on "
     * 2".
     */
    public GameSeed(String seeds) {
        String seedLongs[] = seeds.split(",");
        this.seeds = new long[seedLongs.length];
        for (int i = 0; i < this.seeds.length; i++) {
            String seedLong = seedLongs[i];
            if (seedLong.startsWith("0x")) {
                this.seeds[i] = LongSerializer.deserialize(seedLong.substring(2));
            } else {
                this.seeds[i] = parseLong(seedLongs[i]);
            }
        }
    }

    private long parseLong(String s) {
        if (s.startsWith("0x")) {
            return parseHex(s.substring(2));
        }
        return Long.parseLong(s);
    }

    /**
     * Left-pads with zeros, parses the last 8 hex digits as the low word and the 8 before them as
     * the high word, and drops any earlier digits. The low word is parsed as a non-negative value,
     * so adding it cannot borrow. Example: "1ff" gives 511, and "ffffffffffffffff" gives -1.
     */
    private long parseHex(String s) {
        s = "000000000000000" + s;
        int l = s.length();
        String lowHex = s.substring(l - 8);
        s = s.substring(l - 16, l - 8);
        long low = Long.parseLong(lowHex, 16);
        long high = Long.parseLong(s, 16);
        return low + (high << 32);
    }

    /**
     * Draws seatCount + 1 fresh values. On first use it creates SHA1PRNG and draws once before
     * setSeed, so that SecureRandom's setSeed supplements the self-generated seed rather than
     * replacing it.
     */
    public GameSeed(int seatCount) {
        if (random == null) {
            try {
                random = SecureRandom.getInstance("SHA1PRNG");
                random.nextLong();
                random.setSeed(System.currentTimeMillis());
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
        seeds = new long[seatCount + 1];
        for (int i = 0; i <= seatCount; i++)
            seeds[i] = random.nextLong();
    }

    /**
     * Copies countHiddenSeed + 1 values starting at index countPlayerSeed; for example, 2 and 3
     * take seeds[3] through seeds[5].
     */
    public GameSeed(int countHiddenSeed, int countPlayerSeed, long seeds[]) {
        this.seeds = new long[countHiddenSeed + 1];
        for (int i = 0; i <= countHiddenSeed; i++)
            this.seeds[i] = seeds[countPlayerSeed + i];
    }

    /**
     * Leaves seeds null; of the methods here, only toString copes with that, by returning an empty
     * string.
     */
    public GameSeed() {
    }

    public long getHiddenSeed() {
        return seeds[0];
    }

    public long getPlayerSeed(int seat) {
        return seeds[seat + 1];
    }

    public int getSeatCount() {
        return seeds.length - 1;
    }

    /**
     * Returns the internal array itself, so writes to it change equals and hashCode.
     */
    public long[] getSeeds() {
        return seeds;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(seeds);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameSeed other = (GameSeed) obj;
        if (!Arrays.equals(seeds, other.seeds))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Example: seeds [7, -1] print as "7,-1".
        StringBuilder sb = new StringBuilder();
        if (seeds == null)
            return "";
        boolean first = true;
        for (long seed : seeds) {
            if (!first) {
                sb.append(',');
            } else {
                first = false;
            }
            sb.append(seed);

        }
        return sb.toString();
    }
}
