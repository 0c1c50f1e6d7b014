/*
 * Orders suits by enum ordinal and faces by reversed ordinal, with the ascending flag flipping
 * only the face order; both results are reduced to -1, 0 or 1.
 */
package org.fenrenex.card;

public class SimpleCardComparator extends AbstractCardComparator {

    private boolean ascending;

    public SimpleCardComparator() {
    }

    public SimpleCardComparator(boolean ascending) {
        this.ascending = ascending;
    }

    @Override
    public int compareSuits(Suit suitA, Suit suitB) {
        return Integer.signum(suitA.ordinal() - suitB.ordinal());
    }

    @Override
    public int compareFaces(Face faceA, Face faceB) {
        int ret = Integer.signum(faceB.ordinal() - faceA.ordinal());
        if (ascending) {
            return -ret;
        }
        return ret;
    }

}
