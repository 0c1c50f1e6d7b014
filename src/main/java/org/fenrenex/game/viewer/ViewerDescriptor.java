/*
 * Marker type with no members, passed to a register to look up viewer factories.
 */
package org.fenrenex.game.viewer;

public interface ViewerDescriptor
{

}
