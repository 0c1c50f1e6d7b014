package org.fenrenex.card;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A mapping that maps stable card slots to (volatile) card positions within a
 * card collection.
 */
public class CardMapping {

	/**
	 * forward[position] = slot and backward[slot] = position. The two arrays are always kept as
	 * inverse permutations.
	 */
	private Integer[] forward;

	private int[] backward;

	private Comparator<Card> comparator;

	public void setComparator(Comparator<Card> comparator) {
		this.comparator = comparator;
	}

	public Comparator<Card> getComparator() {
		return comparator;
	}


	public void updateMapping(final Cards cards) {
		int size = cards.size();
		// The mapping is reset to identity only when the size changes. Otherwise sorting starts
		// from the previous order.
		if (forward==null || size!=forward.length) {
			// re-initialize
			forward = new Integer[size];
			backward = new int[size];
			for (int i = 0; i < size; i++) {
				forward[i] = i;
				backward[i] = i;
			}
		}
		// Without a comparator, the mapping is left as it is: identity after a reset, or else the
		// previous order.
		final Comparator<Card> comp = comparator;
		if (comp!=null) {
			Comparator<Integer> compWrapper = new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					Card card1 = cards.getCard(o1);
					Card card2 = cards.getCard(o2);
					return comp.compare(card1, card2);
				}
			};
			// Object-array sort is stable, so equal cards keep their previous relative order and
			// slots do not jump around.
			Arrays.sort(forward, compWrapper);
			// backward is rebuilt from the new forward order so the two arrays stay inverse to
			// each other.
			for (int i = 0; i < size; i++) {
				backward[forward[i]] = i;
			}
		}
	}
	
	/**
	 * Map the slot to a volatile card position. If the slot is off limits, -1 is returned.
	 * 
	 * @param slot
	 *            The stable position of the card.
	 * @return A volatile card position, or -1.
	 */
	public int getPosition(int slot) {
		// updateMapping must have been called first, because backward is null until then.
		if (slot >= 0 && slot < backward.length) {
			return backward[slot];
		} else {
			return -1;
		}
	}

	/**
	 * Map the position to a stable card slot. If the position is off limits, -1 is returned.
	 * 
	 * @param position
	 *            The volatile position of the card.
	 * @return The stable slot of the card, or -1.
	 */
	public int getSlot(int position) {
		// This also requires a prior updateMapping, since forward starts out null.
		if (position >= 0 && position < forward.length) {
			return forward[position];
		} else {
			return -1;
		}
	}
	
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("CardMapping[");
		for (int i = 0; i < forward.length; i++) {
			if (i!=0) {
				result.append(",");
			}
			result.append(i + "->" + forward[i]);
		}
		result.append(']');
		return result.toString();
	}

}
