/*
 * Options holding a preferred seat number; ANY_SEAT is -1.
 */
package org.fenrenex.game.option;

public interface PlayerOptions extends Options {

    public static final int ANY_SEAT = -1;
    
    public void setPreferredSeat(int seat);
    
    public int getPreferredSeat();
    
}
