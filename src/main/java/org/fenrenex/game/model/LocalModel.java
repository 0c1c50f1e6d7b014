package org.fenrenex.game.model;

import java.io.Serializable;

/**
 * Marker interface for per-seat local models, used to track things during
 * game execution.
 */
public interface LocalModel extends Serializable {

}
