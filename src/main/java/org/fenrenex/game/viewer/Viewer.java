/*
 * Minimal viewer contract: disposal is all that a viewer must support.
 */
package org.fenrenex.game.viewer;

public interface Viewer {

    void dispose();

}
