package org.fenrenex.game.model;

import java.io.IOException;

import org.fenrenex.util.IOUtil;

/**
 * Helpers for whole game models.
 */
public class ModelUtil {

	/**
	 * A deep copy made by serializing the model and reading it back.
	 */
	@SuppressWarnings("unchecked")
	public static <M extends GameModel<?, ?, ?>> M copy(M model) {
		try {
			// Everything reachable from the model must be Serializable; otherwise the IOException
			// comes out wrapped in a RuntimeException.
			return (M) IOUtil.deserializeObject(IOUtil.serializeObject(model, false), false);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
