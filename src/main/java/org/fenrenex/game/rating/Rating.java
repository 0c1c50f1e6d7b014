/*
 * Holds one user's record for one rating type. The three ids are fixed at construction, while
 * rating and value start at zero and are rewritten in place by calculators such as TotalGamesWon.
 * Both numbers are fixed-point.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;

public class Rating implements Serializable
{
	/**
	 * Multiply by this to store a number, so one win is added as SCALE and 2.5 is stored as
	 * 2500000.
	 */
	public static final long SCALE = 1000000L;

	public static final long SCALE_DIGITS = 6;

	private static final long serialVersionUID = 6185254768955538774L;

	private final int ratingId;

	private final int userId;

	private final long ratingTypeId;

	private long rating;

	private long value;

	public Rating(int ratingId, int userId, long ratingTypeId)
	{
		this.ratingId = ratingId;
		this.userId = userId;
		this.ratingTypeId = ratingTypeId;
	}

	public int getRatingId()
	{
		return ratingId;
	}

	public int getUserId()
	{
		return userId;
	}

	public long getRatingTypeId()
	{
		return ratingTypeId;
	}

	public long getRating()
	{
		return rating;
	}

	public void setRating(long rating)
	{
		this.rating = rating;
	}

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return "Rating[id=" + ratingId + ",userId=" + userId + ",type=" + ratingTypeId + ",rating="
				+ rating + ",value=" + value + "]";
	}
}
