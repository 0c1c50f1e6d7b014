/*
 * Exposes a ranking tracker's counts, rank and raw-value lookups, and consistency check as a
 * management interface, which RankingTracker implements.
 */
package org.fenrenex.game.rating;

public interface RankingTrackerMBean
{
	public long getRatingTypeId();

	public long getVariantId();

	public int getNodeCount();

	public int getNodeLimit();

	public int getTreeSize();

	public int calcTreeDepth();

	public int calcTreeSize();

	public int getRanking(int userId);

	public long getRawRating(int userId);

	public long getRawValue(int userId);

	public void verify();
}
