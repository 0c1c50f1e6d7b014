/*
 * Describes one card-image size and loads that size's bitmaps by adding a fixed prefix to its
 * resource suffix, such as "deck" with "_67x91". Every loader goes through loadBitmap, which fails
 * loudly instead of returning null. Deck.selectDeck compares width and height with the available
 * space.
 */
package org.fenrenex.android.card;

import android.content.Context;
import android.graphics.Bitmap;

import org.fenrenex.android.util.ResourceLoader;

public class DeckDescriptor {

	private final int width;

	private final int height;

	private final String resourceSuffix;

	public DeckDescriptor(final String suffix, final int width, final int height) {
		this.resourceSuffix = suffix;
		this.width = width;
		this.height = height;
	}

	/**
	 * A missing resource throws a RuntimeException naming the full resource id, so callers never
	 * get null back.
	 */
	private Bitmap loadBitmap(final Context context, final String prefix) {
		final ResourceLoader loader = new ResourceLoader(context);
		final String resourceId = prefix + resourceSuffix;
		final Bitmap bitmap = loader.getBitmap(resourceId);
		if (bitmap == null) {
			throw new RuntimeException("cannot load " + resourceId);
		}
		return bitmap;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap loadCards(final Context context) {
		return loadBitmap(context, "deck");
	}

	public Bitmap loadJoker(final Context context) {
		return loadBitmap(context, "joker");
	}

	public Bitmap loadBack(final Context context) {
		return loadBitmap(context, "back");
	}

	public Bitmap loadEmpty(final Context context) {
		return loadBitmap(context, "empty");
	}

	public Bitmap loadShadow(final Context context) {
		return loadBitmap(context, "shadow");
	}

	public Bitmap loadFaces(final Context context) {
		return loadBitmap(context, "faces");
	}

	@Override
	public String toString() {
		return "DeckDescriptor[suffix=" + resourceSuffix + ",width=" + width + ",height=" + height + "]";
	}
}
