package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's client and the Play Store behind it. Nobody pays here: a purchase
 * flow ends USER_CANCELED and no purchase exists, unless a test's own call to markPaid pays for
 * one product once. The store knows the products a test or run stocks, keeps what it sold (owned
 * until consumed, and in the history for good), and acknowledges and consumes it. Answers are
 * posted to the main thread.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    private static final Map<String, ProductDetails> catalog = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final List<JSONObject> history = new ArrayList<>();
    private static int orderCount = 0;

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Builder builder) {
        this.packageName = builder.context.getPackageName();
        this.listener = builder.listener;
    }

    /** Puts a product on sale. */
    public static synchronized void stock(String productId, String productType, String formattedPrice,
                                          long priceAmountMicros, String priceCurrencyCode) {
        catalog.put(productId, new ProductDetails(productId, productType, formattedPrice, priceAmountMicros,
                priceCurrencyCode));
    }

    /** Pays for the next purchase of a product: only a test's own call does this. */
    public static synchronized void markPaid(String productId) {
        paid.add(productId);
    }

    /** Whether this store sold the purchase with this token. */
    public static synchronized boolean sold(String purchaseToken) {
        for (JSONObject purchase : history) {
            if (purchase.optString("purchaseToken").equals(purchaseToken)) {
                return true;
            }
        }
        return false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored and nothing requires this call or a listener, whereas Play
         * Billing's build() throws without them; a client built with no listener fails only when
         * launchBillingFlow posts its answer.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connection always succeeds at once and onBillingServiceDisconnected is never called, unlike
     * a real Play Store connection, which can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        later(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Every feature is reported supported, whatever the argument.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.products) {
                ProductDetails details = catalog.get(product.productId);
                if (details != null && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        later(() -> l.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                ProductDetails details = catalog.get(sku);
                if (details != null && details.getProductType().equals(params.type)) {
                    found.add(new SkuDetails(details));
                }
            }
        }
        later(() -> l.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        queryPurchasesAsync(params.productType, l);
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener l) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject json : owned.values()) {
                if (productType.equals(json.optString("type"))) {
                    purchases.add(toPurchase(json));
                }
            }
        }
        later(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases));
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        queryPurchaseHistoryAsync(params.productType, l);
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (JSONObject json : history) {
                if (productType.equals(json.optString("type"))) {
                    records.add(new PurchaseHistoryRecord(json.toString(), ""));
                }
            }
        }
        later(() -> l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    /**
     * No purchase screen is shown and the activity is ignored; the returned code is the flow's
     * outcome, while Play Billing returns OK once the flow launches and reports a cancel or a sale
     * only through onPurchasesUpdated. Example: after markPaid("gems"), one launch sells it, a
     * second gives ITEM_ALREADY_OWNED until it is consumed, and after that USER_CANCELED, because
     * the paid mark was spent.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        JSONObject sale = null;
        int code;
        synchronized (BillingClient.class) {
            ProductDetails product = catalog.get(params.productId);
            if (isOwned(params.productId)) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (product == null || !paid.remove(params.productId)) {
                code = BillingResponseCode.USER_CANCELED;
            } else {
                code = BillingResponseCode.OK;
                sale = sell(product);
            }
        }
        List<Purchase> purchases = sale == null ? null : Collections.singletonList(toPurchase(sale));
        later(() -> listener.onPurchasesUpdated(result(code), purchases));
        return result(code);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            JSONObject json = owned.get(params.purchaseToken);
            if (json != null) {
                put(json, "acknowledged", true);
                code = BillingResponseCode.OK;
            }
        }
        int answer = code;
        later(() -> l.onAcknowledgePurchaseResponse(result(answer)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        int code;
        synchronized (BillingClient.class) {
            code = owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        }
        later(() -> l.onConsumeResponse(result(code), params.purchaseToken));
    }

    /** Answers come on the main thread, as Play Billing's do. */
    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static boolean isOwned(String productId) {
        for (JSONObject json : owned.values()) {
            if (json.optJSONArray("productIds").optString(0).equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject sell(ProductDetails product) {
        JSONObject json = new JSONObject();
        String token = UUID.randomUUID().toString();
        put(json, "orderId", "GPA.0000-0000-0000-" + String.format("%05d", ++orderCount));
        put(json, "packageName", packageName);
        put(json, "productIds", new JSONArray().put(product.getProductId()));
        put(json, "type", product.getProductType());
        put(json, "purchaseTime", System.currentTimeMillis());
        put(json, "purchaseState", Purchase.PurchaseState.PURCHASED);
        put(json, "purchaseToken", token);
        put(json, "acknowledged", false);
        owned.put(token, json);
        history.add(json);
        return json;
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            // Every purchase here gets an empty signature, where Play Billing supplies one signed
            // over the JSON.
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
