/*
 * Two-valued enum that distinguishes a point before something from a point after it.
 */
package org.fenrenex.game.lifecycle;

public enum Phase {
    BEFORE, AFTER
}
