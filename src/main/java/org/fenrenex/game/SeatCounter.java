/*
 * Single-method contract for reporting a seat count, extended by GameVariant.
 */
package org.fenrenex.game;

public interface SeatCounter {
	int getSeatCount();
}
