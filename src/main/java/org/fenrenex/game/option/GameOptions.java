/*
 * Game options extend Options with a variant id, seat count, free-form extras keyed by string, and
 * persistence, verification and storage-id queries.
 */
package org.fenrenex.game.option;

/**
 * Options of a game, including the seat count and extra values.
 */
public interface GameOptions extends Options {

    public static final String EXTRA_SEED = "seed";

    public static final String GROUP_BASIC = "basic";

    public long getVariantId();

    public void setSeatCount(int playerCount);

    public int getSeatCount();

    public void setExtra(String key, Object object);

    public Object getExtra(String key);

    /**
     * Public clone returning GameOptions, so copies need no cast.
     */
    GameOptions clone();

    public int hashCode();

    public boolean isPersistent();
    
    public boolean verify();

    public String getStorageId();

}
