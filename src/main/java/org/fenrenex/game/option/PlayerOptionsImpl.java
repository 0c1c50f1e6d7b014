/*
 * Stores the preferred seat as a plain int, starting at ANY_SEAT (-1) until set; any value is
 * accepted.
 */
package org.fenrenex.game.option;

public class PlayerOptionsImpl extends OptionsImpl implements PlayerOptions {

    private static final long serialVersionUID = 329056288657658538L;

    private int preferredSeat = ANY_SEAT;

    @Override
    public int getPreferredSeat() {
        return preferredSeat;
    }

    @Override
    public void setPreferredSeat(int seat) {
        this.preferredSeat = seat;
    }
    
    
}
