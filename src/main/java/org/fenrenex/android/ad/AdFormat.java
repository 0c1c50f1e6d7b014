/*
 * Defines three fixed banner formats, each with a width and height in dip that callers read
 * through the getters.
 */
package org.fenrenex.android.ad;

/**
 * Banner formats, with their size in dip.
 */
public enum AdFormat {

	SMALL(320, 50), MEDIUM(468, 60), LARGE(728, 90);

	private final int width;

	private final int height;

	private AdFormat(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
