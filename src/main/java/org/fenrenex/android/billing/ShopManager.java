/*
 * Connects to the Play Billing library when the application has the shop enabled and drives an
 * asynchronous chain. Once setup finishes, it queries details for every product and stores them by
 * id, then marks the shop enabled and queries existing purchases. Existing purchases and new ones
 * reported through onPurchasesUpdated both pass through handlePurchases. handlePurchases marks
 * each purchased product bought on the activity, acknowledges unacknowledged purchases and
 * refreshes the shop. startBuy can only launch a purchase for products whose details have already
 * arrived.
 */
package org.fenrenex.android.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.FenreNexAlertDialog;

/**
 * Wraps interaction with the shop provided by Google Play.
 */
public class ShopManager implements PurchasesUpdatedListener {
	
	private final static String TAG = "SHOP";
	
	/**
	 * Filled only in the details callback and read by startBuy, so a product is buyable only after
	 * that callback has stored its entry.
	 */
	private final Map<String, ProductDetails> productSkuDetails = new HashMap<>();
	
	private final GamePlayActivity activity;
	
	/**
	 * Stays null when the application has the shop disabled; queryPurchases checks for this.
	 */
	private BillingClient billingClient;
	
	/**
	 * False until the product details query succeeds; set false again when the billing service
	 * disconnects.
	 */
	private boolean shopEnabled;
	
	private boolean inPurchase;
	
	public ShopManager(GamePlayActivity activity) {
		this.activity = activity;
		
		if (!activity.getGameApplication().isShopEnabled()) {
			return;
		}
		
		// Pending purchases must be enabled for one-time products, or the library refuses to build
		// the client.
		billingClient = BillingClient.newBuilder(activity)					

				.enablePendingPurchases(PendingPurchasesParams.newBuilder()
		                .enableOneTimeProducts()
		                .build())
				.setListener(this)
				.enableAutoServiceReconnection()
				.build();
		
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Runs whatever the setup result code is; the details query's own response code
				// decides whether the shop becomes enabled.
				retrieveSkuDetails(activity.getGameApplication().createProductList());
			}

			@Override
			public void onBillingServiceDisconnected() {
				shopEnabled=false;
			}
		});
	}

    private void retrieveSkuDetails(List<G4AProduct> allProducts)
    {
	    List<QueryProductDetailsParams.Product> skuList = new ArrayList<> ();
	    // Every product is queried as a one-time in-app item, never as a subscription.
	    for(G4AProduct product : allProducts) {
	    	skuList.add(QueryProductDetailsParams.Product.newBuilder()
		                    .setProductId(product.getProductId())
		                    .setProductType(BillingClient.ProductType.INAPP)
		                    .build());
	    }
	    
	    QueryProductDetailsParams queryProductDetailsParams =
	    	    QueryProductDetailsParams.newBuilder()
	    	        .setProductList(skuList)
	    	        .build();
	    		
		billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, result) -> {
                   Log.i(TAG, "queryProductDetailsAsync returned: "+billingResult.getResponseCode());
                   if(billingResult.getResponseCode() == 0) {
                	   // Only products the store returns are stored, so an id it does not know
                	   // stays missing and startBuy silently ignores it.
                	   for(ProductDetails details : result.getProductDetailsList()) {
                		   Log.i(TAG, "  Retrieved SKU details: "+details.getProductId());
                		   productSkuDetails.put(details.getProductId(), details);
                	   }
                	   
                	   shopEnabled = true;
                	   
                	   // Purchases are restored only after details have loaded, so restoring
                	   // follows the same successful path that enables the shop.
                	   queryPurchases();
                	   }
                   });
    }

    /**
     * Handles purchases done outside of the app. If a purchase has been done previously
     * and it is for one of our products, we notify the activity to activate that product.
     */
	public void queryPurchases() {
		if (billingClient != null) {
			QueryPurchasesParams qpParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
			billingClient.queryPurchasesAsync(qpParams, (billingResult, list) -> {
						int responseCode = billingResult.getResponseCode();
						if (responseCode == BillingClient.BillingResponseCode.OK) {
							handlePurchases(list);
						} else {
							Log.w(TAG, "queryPurchases returned " + responseCode);
						}
					}
			);
		}
	}
	
	/**
	 * Called by the library when a flow launched by startBuy ends. A null list with OK is treated
	 * as an error, and inPurchase is reset on every outcome.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// New purchases are handled here
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			   handlePurchases(purchases);
	    } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
	        Log.w(TAG, "User cancelled purchase flow");
	    } else {
	        Log.w(TAG, "Error in purchase flow: "+result.getResponseCode());
	    }		

		inPurchase = false;
	 }

	/**
	 * For each purchase in the purchased state, every contained product id is marked bought before
	 * any acknowledgement. updateShop runs after the loop even when the list is empty, so the
	 * dialog always refreshes.
	 */
	private void handlePurchases(final List<Purchase> purchases) {
		for(Purchase purchase : purchases) {
			   if(purchase.getPurchaseState() == 1) {
				   // Completed purchase: unlock its products and acknowledge it if still needed
				   for(String productId : purchase.getProducts()) {
					   activity.setBought(productId);

                          if (!purchase.isAcknowledged()) {
							  AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
							  billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
								  // Logged when the acknowledgement callback fires, whatever its
								  // result code.
								  Analytics.event("shop", "bought", productId, 0L);
							  });
						  }
				   }
			   }
		}

		activity.updateShop();		
	}

	public boolean isShopEnabled() {
    	return shopEnabled;
    }

	/**
	 * The billing result only reports whether the purchase UI launched; the purchase outcome
	 * arrives later in onPurchasesUpdated.
	 */
	public void startBuy(String sku) {
		ProductDetails productDetails = productSkuDetails.get(sku);
		if(productDetails != null) {
			BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(productDetailsParams)).build();
			BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
			if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
				Log.w(TAG, "Billing error: "+billingResult.getResponseCode());
				showShopError(activity);
			} else {
				inPurchase = true;
				Analytics.event("shop", "start_buy", sku, 0L);
			}
		}
	}

	/**
	 * Shows the error only while the activity reports itself active, so no dialog is shown over an
	 * inactive activity.
	 */
	public void showShopError(final GamePlayActivity activity) {
		if(activity.isActive()) {
			FenreNexAlertDialog dialog = new FenreNexAlertDialog(activity, 1);
			dialog.setTitle(R.string.g4a_shopDialogErrorTitle);
			dialog.setMessage(R.string.g4a_shopDialogErrorMessage);
			dialog.setButtonText(0, R.string.g4a_closeButton);
			dialog.show();
		}
	}
	
	
}
