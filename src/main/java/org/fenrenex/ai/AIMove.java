package org.fenrenex.ai;

/**
 * A move that can be searched by an {@link AISearchAlgorithm}.
 */
public interface AIMove {
    /**
     * Score assigned by the search to this move; the last search that reached it overwrites it.
     */
    int getScore();

    void setScore(int score);

    boolean isDebug();
}
