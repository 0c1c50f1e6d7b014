/*
 * Lifecycle states of a Match; its four-argument constructor starts in NEW.
 */
package org.fenrenex.match;

public enum MatchState {

    NEW, ACTIVE, CLOSED, ARCHIVED
}
