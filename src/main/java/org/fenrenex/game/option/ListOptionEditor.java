/*
 * Single-value editor whose value comes from a list of items.
 */
package org.fenrenex.game.option;

import java.util.List;

public interface ListOptionEditor<T> extends SingleOptionEditor<T> {

    List<T> getItems();
}
