/*
 * Holds a shop product as an immutable record: its id, title, description, icon and a coming-soon
 * flag. The shop dialog reads these through the getters.
 */
package org.fenrenex.android.billing;

import android.graphics.drawable.Drawable;

/**
 * A product of the shop, as listed in the shop dialog.
 */
public class G4AProduct {

	private final String productId;

	private final String title;

	private final String description;

	private final Drawable icon;

	/**
	 * Only stored here; what a coming-soon product may do is decided by the code that reads this
	 * flag.
	 */
	private final boolean comingSoon;

	public G4AProduct(String productId, String title, String description, Drawable icon, boolean comingSoon) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.icon = icon;
		this.comingSoon = comingSoon;
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isComingSoon() {
		return comingSoon;
	}

}
