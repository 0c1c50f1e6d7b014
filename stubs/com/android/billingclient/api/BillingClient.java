// Stand-in for Play Billing's BillingClient (v8 shape, members ShopManager calls). It answers unpaid: products are
// listed, nothing is owned and a purchase flow ends USER_CANCELED, unless a test called recordTestPurchase.
// Callbacks are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

	public @interface BillingResponseCode {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public @interface ProductType {
		String INAPP = "inapp";
	}

	// Purchases recorded by tests, kept per Application so that they do not outlive a Robolectric test.
	private static Context ownerApp;
	private static Map<String, Purchase> owned = new LinkedHashMap<>();

	private static synchronized Map<String, Purchase> owned(Context context) {
		Context app = context.getApplicationContext();
		if (app != ownerApp) {
			ownerApp = app;
			owned = new LinkedHashMap<>();
		}
		return owned;
	}

	// Test-only, never called by main code: records an owned, unacknowledged PURCHASED purchase of productId for
	// context's application. queryPurchasesAsync lists it; a flow for it not yet answered reports it as bought.
	public static synchronized void recordTestPurchase(Context context, String productId) {
		owned(context).put(productId, new Purchase(productId, "test-token-" + productId));
	}

	private final Context context;
	private final PurchasesUpdatedListener listener;

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public void startConnection(BillingClientStateListener l) {
		// Setup always succeeds here, where Play Billing can report an unavailable service.
		post(() -> l.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> list = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) {
			list.add(new ProductDetails(p.productId));
		}
		post(() -> l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(list)));
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		post(() -> {
			List<Purchase> list;
			synchronized (BillingClient.class) {
				list = new ArrayList<>(owned(context).values());
			}
			l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		synchronized (BillingClient.class) {
			for (Purchase p : owned(context).values()) {
				if (p.getPurchaseToken().equals(params.purchaseToken)) {
					p.acknowledged = true;
				}
			}
		}
		post(() -> l.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
		post(() -> {
			Purchase p;
			synchronized (BillingClient.class) {
				p = owned(context).get(productId);
			}
			if (p != null) {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(p));
			} else {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
			}
		});
		return new BillingResult(BillingResponseCode.OK);
	}

	public static class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enableAutoServiceReconnection() {
			return this;
		}

		/**
		 * Play Billing's build requires a listener and pending purchases, and this stub checks
		 * neither.
		 */
		public BillingClient build() {
			return new BillingClient(context, listener);
		}
	}
}
