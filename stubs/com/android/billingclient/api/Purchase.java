// Stand-in for Play Billing's Purchase: a purchased one-product purchase recorded by a test.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

	public @interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}

	private final String productId;
	private final String token;
	boolean acknowledged;

	Purchase(String productId, String token) {
		this.productId = productId;
		this.token = token;
	}

	/**
	 * Always PURCHASED here, whereas Play Billing also reports PENDING or UNSPECIFIED_STATE.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public String getPurchaseToken() {
		return token;
	}
}
