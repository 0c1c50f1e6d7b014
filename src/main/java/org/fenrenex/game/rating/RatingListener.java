/*
 * Callback for rating changes; it carries no detail of what changed.
 */
package org.fenrenex.game.rating;

public interface RatingListener
{

	public void ratingChanged();
}
