package org.fenrenex.card;

/**
 * Identifies a collection of cards on a table, such as a hand or a slot, by name and index.
 */
public class CardCollectionId {

	private final String name;

	private final int index;

	public CardCollectionId(String name, int index) {
		this.name = name;
		this.index = index;
	}

	@Override
	public int hashCode() {
		// name must be non-null, since both hashCode and equals use it.
		return 31 * name.hashCode() + index;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CardCollectionId)) {
			return false;
		}
		CardCollectionId other = (CardCollectionId) obj;
		return index == other.index && name.equals(other.name);
	}

	@Override
	public String toString() {
		// This is not unique: ("hand", 10) and ("hand1", 0) both print hand10.
		return name + index;
	}
}
