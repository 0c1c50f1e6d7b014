/*
 * Names every place a card can sit in a two-player game: one pay off per seat, four side stacks
 * and five hand slots per seat, three shared center stacks and the stock. Each constant carries a
 * seat and an index within its group, and the static lookups turn a seat and index back into a
 * constant. Center stacks and the stock use seat -1 because no player owns them.
 */
package org.fenrenex.games.card.spite;

/**
 * Enumeration of possible card locations.
 */
public enum CardPos {

    /** Top card of the pay off (player 0) */
    PAY_OFF_0(0),

    /** Top card of the pay off (player 1) */
    PAY_OFF_1(1),

    /** Side stack 0 (player 0) */
    SIDE_0_0(0, 0),

    /** Side stack 1 (player 0) */
    SIDE_0_1(0, 1),

    /** Side stack 2 (player 0) */
    SIDE_0_2(0, 2),

    /** Side stack 3 (player 0) */
    SIDE_0_3(0, 3),

    /** Side stack 0 (player 1) */
    SIDE_1_0(1, 0),

    /** Side stack 1 (player 1) */
    SIDE_1_1(1, 1),

    /** Side stack 2 (player 1) */
    SIDE_1_2(1, 2),

    /** Side stack 3 (player 1) */
    SIDE_1_3(1, 3),

    /** Hand card 0 (player 0) */
    HAND_0_0(0, 0),

    /** Hand card 1 (player 0) */
    HAND_0_1(0, 1),

    /** Hand card 2 (player 0) */
    HAND_0_2(0, 2),

    /** Hand card 3 (player 0) */
    HAND_0_3(0, 3),

    /** Hand card 4 (player 0) */
    HAND_0_4(0, 4),

    /** Hand card 0 (player 1) */
    HAND_1_0(1, 0),

    /** Hand card 1 (player 1) */
    HAND_1_1(1, 1),

    /** Hand card 2 (player 1) */
    HAND_1_2(1, 2),

    /** Hand card 3 (player 1) */
    HAND_1_3(1, 3),

    /** Hand card 4 (player 1) */
    HAND_1_4(1, 4), // 10 HAND

    /** Center stack 0 */
    CENTER_0(-1, 0),

    /** Center stack 1 */
    CENTER_1(-1, 1),

    /** Center stack 2 */
    CENTER_2(-1, 2), // 3 CENTER

    /** The stock */
    STOCK(); // 1 STOCK

    /**
     * Owning seat, 0 or 1 for player positions and -1 for center stacks and the stock.
     */
    private final int seat;

    /**
     * Position within its group (side 0..3, hand 0..4, center 0..2), and 0 for both pay offs and
     * the stock.
     */
    private final int index;

    /**
     * Used only by STOCK, giving it no seat and index 0.
     */
    private CardPos() {
        this.seat = -1;
        this.index = 0;
    }

    /**
     * Used by the pay offs, where the seat alone identifies the position.
     */
    private CardPos(int seat) {
        this.seat = seat;
        this.index = 0;
    }

    private CardPos(int seat, int index) {
        this.seat = seat;
        this.index = index;
    }

    public int getSeat() {
        return seat;
    }

    /**
     * Each of these group tests compares against the listed constants, so a new constant must be
     * added to the matching test by hand.
     */
    public boolean isPayOff() {
        return this == PAY_OFF_0 || this == PAY_OFF_1;
    }

    public boolean isSide() {
        switch (this) {
        case SIDE_0_0:
        case SIDE_0_1:
        case SIDE_0_2:
        case SIDE_0_3:
        case SIDE_1_0:
        case SIDE_1_1:
        case SIDE_1_2:
        case SIDE_1_3:
            return true;
        default:
            return false;
        }
    }

    public boolean isHand() {
        switch (this) {
        case HAND_0_0:
        case HAND_0_1:
        case HAND_0_2:
        case HAND_0_3:
        case HAND_0_4:
        case HAND_1_0:
        case HAND_1_1:
        case HAND_1_2:
        case HAND_1_3:
        case HAND_1_4:
            return true;
        default:
            return false;
        }
    }

    public boolean isStock() {
        return this == STOCK;
    }

    public boolean isCenter() {
        return this == CENTER_0 || this == CENTER_1 || this == CENTER_2;
    }

    /**
     * The argument picks the seat: 0 gives PAY_OFF_0 and any other value, for example 5, gives
     * PAY_OFF_1.
     */
    public static CardPos getPayOff(int index) {
        if (index == 0) {
            return PAY_OFF_0;
        } else {
            return PAY_OFF_1;
        }
    }

    /**
     * Switches on the index first, then treats seat 0 as player 0 and any other seat as player 1,
     * so getSide(1, 2) gives SIDE_1_2. An index outside 0..3 throws a RuntimeException whose
     * message is that index.
     */
    public static CardPos getSide(int seat, int index) {
        switch (index) {
        case 0:
            if (seat == 0) {
                return SIDE_0_0;
            } else {
                return SIDE_1_0;
            }
        case 1:
            if (seat == 0) {
                return SIDE_0_1;
            } else {
                return SIDE_1_1;
            }
        case 2:
            if (seat == 0) {
                return SIDE_0_2;
            } else {
                return SIDE_1_2;
            }
        case 3:
            if (seat == 0) {
                return SIDE_0_3;
            } else {
                return SIDE_1_3;
            }

        default:
            throw new RuntimeException(String.valueOf(index));
        }
    }

    /**
     * Same mapping as getSide with indexes 0..4; getHand(0, 4) gives HAND_0_4, and 5 throws with
     * message "5".
     */
    public static CardPos getHand(int seat, int index) {
        switch (index) {
        case 0:
            if (seat == 0) {
                return HAND_0_0;
            } else {
                return HAND_1_0;
            }
        case 1:
            if (seat == 0) {
                return HAND_0_1;
            } else {
                return HAND_1_1;
            }
        case 2:
            if (seat == 0) {
                return HAND_0_2;
            } else {
                return HAND_1_2;
            }
        case 3:
            if (seat == 0) {
                return HAND_0_3;
            } else {
                return HAND_1_3;
            }
        case 4:
            if (seat == 0) {
                return HAND_0_4;
            } else {
                return HAND_1_4;
            }
        default:
            throw new RuntimeException(String.valueOf(index));
        }
    }

    /**
     * Only 0, 1 and 2 are valid; any other index throws.
     */
    public static CardPos getCenter(int index) {
        switch (index) {
        case 0:
            return CENTER_0;
        case 1:
            return CENTER_1;
        case 2:
            return CENTER_2;
        default:
            throw new RuntimeException(String.valueOf(index));
        }
    }

    /**
     * Returns the constructor index, so getSide(s, i).getIndex() and getHand(s, i).getIndex() give
     * back i.
     */
    public int getIndex() {
        return index;
    }
}
