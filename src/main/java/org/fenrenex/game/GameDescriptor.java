/*
 * Holds a game's name, Java package, version, numeric id and variant set, and looks up a variant
 * by id or by its toString text with a linear scan.
 */
package org.fenrenex.game;

import java.util.Set;

import org.fenrenex.util.SoftwareVersion;

public class GameDescriptor {
	private final String gameName;
	private final String javaPackage;
	private final SoftwareVersion version;
	private final long gameId;
	private final Set<GameVariant> variants;
	
	public GameDescriptor(String gameName, String javaPackage, SoftwareVersion version, long gameId, Set<GameVariant> variants) {
		this.gameName = gameName;
		this.javaPackage = javaPackage;
		this.version = version;
		this.gameId = gameId;
		this.variants = variants;
	}
	
	public String getGameName() {
		return gameName;
	}
	
	public SoftwareVersion getVersion() {
		return version;
	}
	
	public Set<GameVariant> getVariants() {
		return variants;
	}
	
	/**
	 * Returns null when no variant has the given id.
	 */
	public GameVariant getVariant(long variantId) {
		for (GameVariant variant : variants) {
			if (variant.getVariantId() == variantId)
				return variant;
		}
		return null;
	}
	
	/**
	 * Matches on toString rather than on a separate name. It returns 0 when nothing matches, so a
	 * miss looks the same as a variant whose id is 0.
	 */
	public long getVariantId(String name) {
		for (GameVariant variant : variants) {
			if (variant.toString().equals(name))
				return variant.getVariantId();
		}
		return 0;
	}

	public long getGameId() {
		return gameId;
	}

	public String getJavaPackage() {
		return javaPackage;
	}
	
	@Override
	public String toString() {
		// gameName is left out, and variants are joined with ';' in the set's iteration order.
		StringBuilder buffer = new StringBuilder();
		buffer.append("GameDescriptor[javapkg=");
		buffer.append(javaPackage);
		buffer.append(",version=");
		buffer.append(version);
		buffer.append(",id=");
		buffer.append(gameId);
		buffer.append(",variants=");
		boolean first = true;
		for (GameVariant variant : variants) {
			if (first) {
				first = false;
			} else {
				buffer.append(";");
			}
			buffer.append(variant);
		}
		buffer.append("]");
		return buffer.toString();
	}
}
