/*
 * Wraps Play Billing for the app's one-time in-app purchase. The constructor connects the client
 * and, once setup reports OK, asks for owned in-app purchases and tells the PurchaseListener
 * whether one is already purchased. initiatePurchase and queryProductDetails both fetch the
 * product's details through withProductDetails first; the first then launches the purchase flow,
 * and the second stores the formatted price and sends it to the script through JsbBridge. Results
 * of a purchase flow come back through onPurchasesUpdated, the listener registered when the client
 * was built. That method acknowledges new purchases and reports each one to the listener.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.JsbBridge;

import java.util.Collections;
import java.util.List;

public class BillingManager {
    /**
     * A successful setup brings exactly one of onExistingPurchase or onNoExistingPurchase.
     * onPurchaseSuccess comes once for each purchased item in an update.
     */
    public interface PurchaseListener {
        void onExistingPurchase(Purchase purchase);
        void onNoExistingPurchase();
        void onPurchaseSuccess();
    }

    /**
     * The continuation that withProductDetails runs with the first product found; it is never run
     * when the query finds nothing.
     */
    private interface ProductDetailsAction {
        void run(ProductDetails productDetails);
    }

    private final Activity activity;
    private final PurchaseListener listener;
    private final BillingClient billingClient;
    // Empty, not null, until the price arrives: AppActivity logs it right after asking.
    public String purchasePrice = "";

    public BillingManager(Activity activity, PurchaseListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        // The result arrives through the callback, not on return. checkExistingPurchase runs only
        // for an OK setup, so after a failed setup the listener hears neither existing-purchase
        // callback.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkExistingPurchase();
                } else {
                    Log.d("BillingManager", "Billing setup failed: " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; nothing here starts the connection again.
                Log.d("BillingManager", "Billing service disconnected");
            }
        });
    }

    private void checkExistingPurchase() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, (billingResult, purchases) -> {
            // Only the list decides the answer: the first PURCHASED entry wins, whatever its
            // product, and an empty list gives onNoExistingPurchase.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    listener.onExistingPurchase(purchase);
                    return;
                }
            }
            listener.onNoExistingPurchase();
        });
    }

    /**
     * When the product is not found, the lookup only logs it and no flow starts. The launch result
     * is logged and not returned.
     */
    public void initiatePurchase(String productId) {
        withProductDetails(productId, productDetails -> {
            BillingFlowParams.ProductDetailsParams productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(productParams))
                    .build();
            BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
            Log.d("BillingManager", "Purchase flow launched: " + result.getResponseCode());
        });
    }

    /**
     * The script hears "purchasePrice" only when the product is found. Otherwise purchasePrice
     * keeps its previous value and no reply is sent.
     */
    public void queryProductDetails(String productId) {
        withProductDetails(productId, productDetails -> {
            purchasePrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            Log.d("BillingManager", "Price of " + productId + ": " + purchasePrice);
            JsbBridge.sendToScript("purchasePrice", purchasePrice);
        });
    }

    /**
     * Builds a single-product INAPP query. The action runs only when the code is OK and the list
     * is non-empty, and then it gets element 0.
     */
    private void withProductDetails(String productId, ProductDetailsAction action) {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(product))
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productDetailsList.isEmpty()) {
                Log.d("BillingManager", "Product not found: " + productId + " " + billingResult.getDebugMessage());
                return;
            }
            action.run(productDetailsList.get(0));
        });
    }

    /**
     * Runs whenever a purchase flow ends. A non-OK code, or an OK code with a null list, returns
     * before any listener call.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            // A cancel by the user or an error: the stored status stays as it is.
            Log.d("BillingManager", "Purchase not completed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            return;
        }
        // Items that are not PURCHASED are skipped. Two purchased items in one update give two
        // onPurchaseSuccess calls.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // The acknowledgement is asynchronous and its result is only logged.
                // onPurchaseSuccess below does not wait for it, and it also fires for purchases
                // that were already acknowledged.
                billingClient.acknowledgePurchase(params, result ->
                        Log.d("BillingManager", "Acknowledged: " + result.getResponseCode()));
            }
            listener.onPurchaseSuccess();
        }
    }
}
