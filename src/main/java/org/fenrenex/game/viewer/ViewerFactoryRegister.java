/*
 * Looks up the viewer factory for a model type by its descriptor.
 */
package org.fenrenex.game.viewer;

import org.fenrenex.game.model.GameModel;

public interface ViewerFactoryRegister<Model extends GameModel<?, ?, ?>> {

    ViewerFactory<Model> getFactory(ViewerDescriptor descriptor);

}
