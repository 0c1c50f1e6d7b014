package org.fenrenex.game.model;

/**
 * Interface for models that can provide a stripped down version of themselves.
 */
public interface StrippableModel {

    /**
     * @return A stripped down version of this model.
     */
    public Object stripModel();
}
