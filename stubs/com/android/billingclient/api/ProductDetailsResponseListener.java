// Stand-in for Play Billing's ProductDetailsResponseListener (v8: gets a QueryProductDetailsResult).
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
