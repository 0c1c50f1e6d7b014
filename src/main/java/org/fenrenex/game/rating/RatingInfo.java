/*
 * Snapshot of one rating type's rating, value and rank for a user, as listed in UserInfo. It has
 * no setters, and the no-arg constructor leaves everything zero.
 */
package org.fenrenex.game.rating;

public class RatingInfo
{
	private long ratingTypeId;

	private long rating;

	private long value;

	private int ranking;

	public RatingInfo(long ratingTypeId, long rating, long value, int ranking)
	{
		super();
		this.ratingTypeId = ratingTypeId;
		this.rating = rating;
		this.value = value;
		this.ranking = ranking;
	}

	public RatingInfo()
	{
		// EMPTY
	}

	public long getRatingTypeId()
	{
		return ratingTypeId;
	}

	public long getRating()
	{
		return rating;
	}

	public long getValue()
	{
		return value;
	}

	public int getRanking()
	{
		return ranking;
	}
}
