package org.fenrenex.card;

/**
 * A more abstract and compact way to locate a card.
 */
public class CardSpot {

	/**
	 * Both fields are final, so a CardSpot cannot change after construction. equals is not
	 * overridden, so two spots compare by identity.
	 */
	private final CardCollectionId collectionId;

	private final int slot;

	public CardSpot(CardCollectionId collectionId, int slot) {
		super();
		this.collectionId = collectionId;
		this.slot = slot;
	}
	
	public CardCollectionId getCollectionId() {
		return collectionId;
	}
	
	public int getSlot() {
		return slot;
	}

	@Override
	public String toString() {
		return "card@" + collectionId + "/" + slot;
	}
}
