/*
 * Carries a user's id, display name, creation date, login-day count and RatingInfo list. Values
 * come only from the full constructor; the empty one leaves ids zero and references null.
 */
package org.fenrenex.game.rating;

import java.util.Date;
import java.util.List;

/**
 * User info together with the user's ratings.
 */
public class UserInfo
{
	private int id;

	private String displayName;

	private Date creation;

	private int loginDays;

	private List<RatingInfo> ratings;

	public UserInfo(int id, String displayName, Date creation, int loginDays, List<RatingInfo> ratings)
	{
		this.id = id;
		this.displayName = displayName;
		this.creation = creation;
		this.loginDays = loginDays;
		// The list is stored as given and getRatings returns that same object, so changes on
		// either side show on both.
		this.ratings = ratings;
	}

	public UserInfo()
	{
		// Empty
	}

	public int getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public Date getCreation()
	{
		return creation;
	}

	public int getLoginDays()
	{
		return loginDays;
	}

	public List<RatingInfo> getRatings()
	{
		return ratings;
	}
}
