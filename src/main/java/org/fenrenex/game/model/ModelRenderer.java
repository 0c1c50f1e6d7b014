package org.fenrenex.game.model;

import java.io.PrintWriter;

/**
 * Renders a game model to a PrintWriter.
 */
public interface ModelRenderer {

	/**
	 * Output goes to the given writer.
	 */
	void renderModel(GameModel<?, ?, ?> model, PrintWriter printWriter);

}
