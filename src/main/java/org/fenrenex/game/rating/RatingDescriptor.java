/*
 * Holds the fixed settings of one rating type: its id, names, starting rating and value, ordering
 * flags, display format, options and minimum match count. RankingTracker reads RATING_ASCENDING
 * and VALUE_ASCENDING to decide which entry ranks higher. It also returns getInitialRating and
 * getInitialValue for users it does not hold. The descriptor is written to a pipe-separated string
 * by toString and read back by parse. formatRating turns the fixed-point Rating fields into text
 * with the stored format.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;
import java.util.EnumSet;

import org.fenrenex.game.GameVariantUtil;
import org.fenrenex.util.EnumUtils;

/**
 * Describes a rating. It consists of the rating type id, variant name, rating
 * name, initial rating, initial value, flags specifying the behaviour of the
 * rating, a format, options and a minimum number of matches.
 * 
 * @see RatingCalculator#getRatingDescriptor()
 */
public class RatingDescriptor implements Serializable
{
	/**
	 * Flag specifying the behaviour of the rating components.
	 */
	public static enum Flag
	{
		/** Lower rating values are better. */
		RATING_ASCENDING,
		/** Lower value values are better. */
		VALUE_ASCENDING,
		MONOTONIC,
		POSITIVE,
	}

	private static final long serialVersionUID = 3932120255742102367L;

	private long ratingTypeId;

	private String variantName;

	private String ratingName;

	private long initialRating;

	private long initialValue;

	private EnumSet<Flag> flags;

	private String format;

	private String options;

	private int minimumMatches;

	/**
	 * Creates a rating descriptor. A null flag set is replaced by an empty one.
	 */
	public RatingDescriptor(long ratingTypeId, String variantName, String ratingName,
			long initialRating, long initialValue, EnumSet<Flag> flags, String format,
			String options, int minimumMatches)
	{
		super();
		this.ratingTypeId = ratingTypeId;
		this.variantName = variantName;
		this.ratingName = ratingName;
		this.initialRating = initialRating;
		this.initialValue = initialValue;
		this.flags = flags != null ? flags : EnumSet.noneOf(Flag.class);
		this.format = format;
		this.options = options;
		this.minimumMatches = minimumMatches;
	}

	/**
	 * Leaves every field at its default, and flags stays null until setFlags is called, so
	 * isFlagSet needs setFlags first.
	 */
	public RatingDescriptor()
	{
		// EMPTY
	}

	public long getRatingTypeId()
	{
		return ratingTypeId;
	}

	/**
	 * Not stored: computed on each call from ratingTypeId by GameVariantUtil, and ratingTypeId has
	 * no setter.
	 */
	public long getVariantId()
	{
		return GameVariantUtil.getRatingVariantId(ratingTypeId);
	}

	public String getVariantName()
	{
		return variantName;
	}

	public String getName()
	{
		return ratingName;
	}

	public long getInitialRating()
	{
		return initialRating;
	}

	public long getInitialValue()
	{
		return initialValue;
	}

	public EnumSet<Flag> getFlags()
	{
		return flags;
	}

	public boolean isFlagSet(Flag flag)
	{
		return flags.contains(flag);
	}

	public String getFormat()
	{
		return format;
	}

	public String getOptions()
	{
		return options;
	}

	public void setVariantName(String variantName)
	{
		this.variantName = variantName;
	}

	public void setName(String name)
	{
		this.ratingName = name;
	}

	public void setInitialRating(long initialRating)
	{
		this.initialRating = initialRating;
	}

	public void setInitialValue(long initialValue)
	{
		this.initialValue = initialValue;
	}

	public void setFlags(EnumSet<Flag> flags)
	{
		this.flags = flags;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public void setOptions(String options)
	{
		this.options = options;
	}

	/**
	 * Formats the rating using the format specification.
	 */
	public String formatRating(Rating rating)
	{
		// The format receives rating first and value second, each divided by SCALE, so with "%.0f"
		// a rating of 3000000 prints as "3" and value is not shown.
		final float ratingValue = rating.getRating() / (float) Rating.SCALE;
		final float valueValue = rating.getValue() / (float) Rating.SCALE;
		return String.format(format, ratingValue, valueValue);
	}

	@Override
	public String toString()
	{
		// Fields are written in the order parse reads them: id, variant, name, initial rating,
		// initial value, flags, minimum matches, options, format.
		StringBuilder builder = new StringBuilder();
		builder.append(getRatingTypeId());
		builder.append("|");
		builder.append(getVariantName());
		builder.append("|");
		builder.append(getName());
		builder.append("|");
		builder.append(getInitialRating());
		builder.append("|");
		builder.append(getInitialValue());
		builder.append("|");
		String f = EnumUtils.yieldSet(Flag.class, getFlags(), ",");
		builder.append(f);
		builder.append("|");
		builder.append(minimumMatches);
		builder.append("|");
		builder.append(getOptions());
		builder.append("|");
		builder.append(getFormat());
		return builder.toString();
	}

	public int getMinimumMatches()
	{
		return minimumMatches;
	}

	public static RatingDescriptor parse(String descriptorSpec)
	{
		// The pipe is escaped because split takes a regex, and split drops trailing empty strings.
		// So "1|v|n|0|0|MONOTONIC|1||%.0f" gives nine parts with empty options, but an empty
		// format leaves only eight and components[8] throws ArrayIndexOutOfBoundsException.
		String[] components = descriptorSpec.split("\\|");
		long ratingTypeId = Long.parseLong(components[0]);
		String variantName = components[1];
		String ratingName = components[2];
		long initialRating = Long.parseLong(components[3]);
		long initialValue = Long.parseLong(components[4]);
		// Uses the same comma separator that toString passes to EnumUtils.yieldSet.
		EnumSet<Flag> flags = EnumUtils.parseSet(Flag.class, components[5], ",");
		int minimumMatches = Integer.parseInt(components[6]);
		String options = components[7];
		String format = components[8];
		// The constructor takes format before options, the reverse of their order in the string.
		return new RatingDescriptor(ratingTypeId, variantName, ratingName, initialRating,
				initialValue, flags, format, options, minimumMatches);
	}
}
