// Stand-in for Google Play Billing (a billing service, not rebuilt): called members only.
// It connects at once and answers unpaid: nothing is owned and every purchase flow ends as
// cancelled by the user, unless a test's own call sets an owned purchase or lets the next flow
// complete. Product details come from a catalog that starts empty, filled as a store console would.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> catalog = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean completeNextFlow;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Calls back at once, before returning, so BillingManager's constructor finishes its purchase
     * query inside startConnection; Play Billing connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (catalog.containsKey(product.productId)) {
                found.add(new ProductDetails(product.productId, catalog.get(product.productId)));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    /**
     * Unlike Play Billing, which shows the store's purchase screen and answers later, this calls
     * the purchases listener before returning.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.productId;
        Log.d("BillingClient", "launchBillingFlow " + productId);
        if (completeNextFlow) {
            completeNextFlow = false;
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(own(productId)));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                Log.d("BillingClient", "acknowledged " + params.purchaseToken);
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    // The store's side, for tests (and, for the catalog only, the start's runner).

    public static void addProduct(String productId, String formattedPrice) {
        catalog.put(productId, formattedPrice);
    }

    public static void setOwnedPurchase(String productId) {
        own(productId);
    }

    private static Purchase own(String productId) {
        Purchase purchase = new Purchase(productId, "token-" + productId + "-" + (owned.size() + 1));
        owned.add(purchase);
        return purchase;
    }

    public static void completeNextFlow() {
        completeNextFlow = true;
    }

    public static void resetStore() {
        catalog.clear();
        owned.clear();
        completeNextFlow = false;
    }
}
