/*
 * A seat-counting variant with the numeric id that GameDescriptor searches by.
 */
package org.fenrenex.game;

public interface GameVariant extends SeatCounter {
	long getVariantId();
}
