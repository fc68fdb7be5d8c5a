/*
 * Wraps the Google Play Billing client in one process-wide instance that connects, loads product
 * details, launches purchase flows, acknowledges and consumes purchases, and reports each outcome
 * through the listener interfaces declared at the bottom. Callers first chain the setters, such as
 * setInAppSkus and the listeners, then call init, which builds the client and calls connect. When
 * setup succeeds, connect queries both product lists and, three seconds later, the owned in-app
 * purchases. The v5Supported flag picks between the ProductDetails path and the SkuDetails path,
 * and the matching detail map must be filled before a purchase can start. Purchases from the
 * purchase-flow listener, the owned-purchase queries and the history queries all pass through
 * handlePurchase. handlePurchase acknowledges them and, when auto-consume is on, consumes in-app
 * items with one delayed retry.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import appinfo.AppInfo;
import crypto.CryptoUtil;
import http.HttpRequest;
import http.HttpCallback;
import http.HttpClient;
import http.HttpResponse;
import support.BillingSupport;
import common.Logger;
import common.TaskScheduler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结合Google支付进行封装
 */
public class BillingManager {
    /**
     * Created eagerly when the class loads. Every setter and init return this same object, so
     * configuration calls can be chained.
     */
    private static final BillingManager instance = new BillingManager();
    /**
     * Stays null until init finds Google Play available. isReady, connect and the history queries
     * all check for null before using it.
     */
    private BillingClient billingClient;
    private SetupListener setupListener;//初始化监听
    /**
     * Invoked only from PurchaseUpdateListener, after a purchase in the PURCHASED state has been
     * handled and reported to purchaseListener.
     */
    private PurchaseVerifier purchaseVerifier;//完成购买后自动验证

    private PurchaseHistoryListener historyListener;//查询历史监听
    private PurchaseResultListener purchaseListener;//购买结果监听
    private ConsumeResultListener consumeListener;//消耗监听
    private QueryListener queryListener;//查询商品信息监听
    private QueryPurchasesCallback purchasesQueryListener;//查询所有内购
    private StatusListener statusListener;

    private Context appContext;
    /**
     * Starts empty, and setInAppSkus replaces it. getSkuType reads it to decide which purchased
     * products count as in-app and may be auto-consumed.
     */
    private List<String> inAppSkus = new ArrayList<>();
    /**
     * Stays empty unless it is assigned. querySubsInventory only queries when this list holds at
     * least one id.
     */
    private List<String> subsSkus = new ArrayList<>();
    /**
     * Static and public, so every reader sees the same value. It stays false until the first setup
     * callback, so any call made before then takes the v4 SkuDetails path.
     */
    public static boolean v5Supported = false;//是否支持v5版本

    /**
     * Keyed by product id and filled by InventoryCallback. An entry is only added when its id is
     * absent, so later queries never replace details already stored.
     */
    HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * The v4 counterpart of productDetailsMap, filled by SkuDetailsCallback under the same
     * first-entry-wins rule.
     */
    HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    private BillingClient.Builder clientBuilder;
    /**
     * Set back to 0 each time a setup attempt finishes.
     */
    int retryCount = 0;

    /**
     * Private, so getInstance is the only way to reach the manager.
     */
    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return instance;
    }

    /**
     * Guards every purchase, consume and inventory query. It is false both before init builds the
     * client and while the client is disconnected.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Dispatches on v5Supported. The v4 branch passes no account id or profile id, so neither is
     * attached to the flow.
     */
    public void purchase(Activity activity, String subSku) {
        if (v5Supported) {
            purchaseV5(activity, subSku);
        } else {
            purchaseV4(activity, subSku, null, null);
        }

    }

    /**
     * Starts an In-app Purchase from the given Activity.
     *
     * @param activity the host activity where the result will be received
     */
    public void purchaseV5(Activity activity, String subSku) {
        // An empty or null id is rejected through onError before any map lookup happens.
        if (TextUtils.isEmpty(subSku)) {
            if (purchaseListener != null) {
                purchaseListener.onError("skuid is null!");
            }
            return;
        }
        // An empty map means the product details have not arrived yet. An in-app query is started
        // so that a later call can succeed, but the current purchase is dropped.
        if (productDetailsMap == null || productDetailsMap.isEmpty()) {
            if (purchaseListener != null) {
                purchaseListener.onError("SDK init fail or SDK is initing!");
            }
            queryInAppInventory();//未初始化
            return;
        } else {
            // A null result means the id was not returned by any earlier product-details query.
            ProductDetails productDetails = productDetailsMap.get(subSku);
            if (productDetails == null) {
                if (purchaseListener != null) {
                    purchaseListener.onError("This skuid was't seted when sdk init!");//商品Id没有设置
                }
            } else if (!"inapp".equals(productDetails.getProductType())) {
                if (purchaseListener != null) {
                    purchaseListener.onError("This skuid's type is not 'inapp'!");//商品非inapp
                }
            } else {
                launchPurchaseV5(activity, productDetails);
            }
        }
    }

    /**
     * Mirrors purchaseV5 over skuDetailsMap. The only difference is that it passes user and
     * profile on to launchPurchaseV4.
     */
    public void purchaseV4(Activity activity, String subSku, String user, String profile) {
        if (TextUtils.isEmpty(subSku)) {
            if (purchaseListener != null) {
                purchaseListener.onError("skuid is null!");
            }
            return;
        }
        if (skuDetailsMap == null || skuDetailsMap.isEmpty()) {
            if (purchaseListener != null) {
                purchaseListener.onError("SDK init fail or SDK is initing!");
            }
            queryInAppInventory();//未初始化
            return;
        } else {
            SkuDetails skuDetails = skuDetailsMap.get(subSku);
            if (skuDetails == null) {
                if (purchaseListener != null) {
                    purchaseListener.onError("This skuid was't seted when sdk init!");//商品Id没有设置
                }
            } else if (!"inapp".equals(skuDetails.getType())) {
                if (purchaseListener != null) {
                    purchaseListener.onError("This skuid's type is not 'inapp'!");//商品非inapp
                }
            } else {
                launchPurchaseV4(activity, skuDetails, user, profile);
            }
        }
    }

    /**
     * 查询用户已经购买成功的商品
     */
    @Deprecated
    public void queryPurchaseHistory() {
        // Always queries the inapp type. The results go to historyListener, and each record also
        // passes through handlePurchase.
        if (v5Supported) {
            queryPurchaseHistoryV5("inapp");
        } else {
            queryPurchaseHistoryV4("inapp");
        }
    }

    /**
     * Does nothing except log while inAppSkus is empty. The results arrive asynchronously in
     * InventoryCallback or SkuDetailsCallback, depending on v5Supported.
     */
    public void queryInAppInventory() {
        if (inAppSkus != null && inAppSkus.size() > 0) {
            if (v5Supported) {
                queryInventoryV5("inapp");
            } else {
                queryInventoryV4("inapp");
            }
        } else {
            logError("Please set inAppSKUS config first!");
        }

    }

    /**
     * Same flow as queryInAppInventory, but it queries the subsSkus list with the subs type.
     */
    public void querySubsInventory() {
        if (subsSkus != null && subsSkus.size() > 0) {
            if (v5Supported) {
                queryInventoryV5("subs");
            } else {
                queryInventoryV4("subs");
            }
        } else {
            logError("Please set subsSKUS config first!");
        }
    }

    /**
     * isNotify is true here, so purchasesQueryListener is called even when the client is not
     * ready. In that case it receives a null list.
     */
    public void queryPurchases() {
        if (v5Supported) {
            queryPurchasesV5("inapp", true);
        } else {
            queryPurchasesV4("inapp", true);
        }

    }

    /**
     * Returns null when the map is missing or when the id has not been loaded yet.
     */
    public ProductDetails getProductDetails(String sku) {
        if (productDetailsMap == null) {
            return null;
        }
        try {
            return productDetailsMap.get(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The v4 lookup. Like getProductDetails, it returns null for an unknown id.
     */
    public SkuDetails getSkuDetails(String sku) {
        if (skuDetailsMap == null) {
            return null;
        }
        try {
            return skuDetailsMap.get(sku);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据商品id获取商品类型
     *
     * @return 返回null为未设置的商品id
     */
    public String getSkuType(String sku) {
        // An id present in both lists is reported as inapp, because that list is checked first. An
        // unknown id returns null, which handlePurchase treats as not consumable.
        if (inAppSkus != null && inAppSkus.contains(sku)) {
            return "inapp";
        } else if (subsSkus != null && subsSkus.contains(sku)) {
            return "subs";
        }
        return null;
    }

    public BillingManager setDebugMode(boolean isDebug) {
        // The debug flag drives auto-consume. With debug on, handlePurchase consumes in-app
        // purchases as soon as it sees them.
        SdkConfig.setAutoConsume(isDebug);
        return instance;
    }

    /**
     * 设置内购商品id,用于查询和购买
     */
    public BillingManager setInAppSkus(String[] allSkus) {
        // A null or empty array keeps the previous list. Arrays.asList returns a fixed-size view
        // backed by the caller's array, so later edits to that array show through here.
        if (allSkus != null && allSkus.length > 0) {
            inAppSkus = Arrays.asList(allSkus);
        }
        return instance;
    }

    /**
     * 设置购买完成后的自动验证
     */
    public BillingManager setPurchaseVerifier(PurchaseVerifier verifier) {
        this.purchaseVerifier = verifier;
        return instance;
    }

    /**
     * Passes the flag to SdkConfig. logInfo and logError send their messages to Logger regardless
     * of this flag.
     */
    public BillingManager setLogEnabled(boolean isOpen) {
        SdkConfig.setLogEnabled(isOpen);
        return instance;
    }

    public BillingManager setConsumeListener(ConsumeResultListener consumeListener) {
        this.consumeListener = consumeListener;
        return instance;
    }

    public BillingManager setPurchaseListener(PurchaseResultListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return instance;
    }

    public BillingManager setQueryListener(QueryListener queryListener) {
        this.queryListener = queryListener;
        return instance;
    }

    public BillingManager setHistoryListener(PurchaseHistoryListener historyListener) {
        this.historyListener = historyListener;
        return instance;
    }

    public BillingManager setPurchasesQueryListener(QueryPurchasesCallback purchasesQueryListener) {
        this.purchasesQueryListener = purchasesQueryListener;
        return instance;
    }

    public BillingManager setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
        return instance;
    }

    public BillingManager setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
        return instance;
    }

    /**
     * Tells the backend the delivery status of an order. Every outcome is only logged, including a
     * network failure, a non-200 code or a parse error. The method returns before the request
     * completes, and no listener hears the result.
     */
    public void updateDeliveryStatus(String orderId, int status) {
        try {
            // The fields are market, orderId, status and the package name. The whole object is
            // then encrypted as one string.
            JSONObject payload = new JSONObject();
            payload.put("market", 1);
            payload.put("orderId", orderId);
            payload.put("status", status);
            payload.put("packageName", AppInfo.packageName);//谷歌的为包名

            String jsonString = payload.toString();
            logInfo("--- updateStatus request: " + jsonString);
            // 加密
            String resultStr = CryptoUtil.encrypt(jsonString);
            // Only the encrypted text is sent, under the single key sign.
            JSONObject json = new JSONObject();
            json.put("sign", resultStr);

            String url = "https://billing-api.example/iap/purchase/deliveryStatus";
            logInfo("onConsumeResponse 更新发货状态url：" + url);
            HttpClient.post(url, json.toString(), new HttpCallback() {
                @Override
                public void onFailure(HttpRequest call, IOException e) {
                    logInfo("[updateStatus] onFailure ==>" + e.getMessage());
                }

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    try {
                        byte[] resBody = httpResponse.body;
                        // The body is decoded as UTF-8 and then decrypted before it is parsed. Any
                        // exception along the way is caught and printed.
                        String res = new String(resBody, "utf-8");
                        String resultStr = CryptoUtil.decrypt(res);
                        logInfo("[updateStatus] onResponse ==>" + resultStr);
                        JSONObject resultJson = new JSONObject(resultStr);
                        // optInt yields 0 when code is absent, so a reply without a code is logged
                        // as a failure.
                        int code = resultJson.optInt("code");
                        if (code == 200) {
                            logInfo("[updateStatus] onResponse send success!");
                        } else {
                            String msg = resultJson.optString("msg");
                            logInfo("[updateStatus] onResponse code==>" + code + " , msg==>" + msg + ", next will Resend.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询指定的商品内容
     *
     * @param billingType 值只能为: inapp/subs
     */
    private void queryInventoryV5(final String billingType) {

        try {
            // Unlike the purchase and consume paths, this one does not call connect. It only
            // reports onQueryError, so the caller has to retry after the client reconnects.
            if (!isReady()) {
                logError(billingType + " [queryInventory v5] error: BillingClient is null or is not ready, try connect again!");
                if (queryListener != null) {
                    queryListener.onQueryError();
                }
            } else {

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // Any billingType other than inapp or subs leaves productList empty, and an empty
                // list is still sent to queryProductDetailsAsync.
                if (billingType.equals("inapp")) {
                    for (String productId : inAppSkus) {
                        logError("queryInventory v5  当前需要查询的商品id:" + productId);
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("inapp")
                                .build());

                    }
                } else if (billingType.equals("subs")) {
                    for (String productId : subsSkus) {
                        logError("queryInventory v5 当前需要查询的订阅id:" + productId);
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType("subs")
                                .build());
                    }


                }
                // The InventoryCallback passed to the call below captures the queryListener held
                // at this moment. A listener set later will not receive this response.
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                // leverage queryProductDetailsAsync method
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new InventoryCallback(queryListener, billingType));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询指定的商品内容
     *
     * @param billingType 值只能为: inapp/subs
     */
    private void queryInventoryV4(final String billingType) {

        try {
            // A not-ready client yields onQueryError. No connection attempt is made here.
            if (!isReady()) {
                logError(billingType + " [queryInventory v4] error: BillingClient is null or is not ready, try connect again!");
                if (queryListener != null) {
                    queryListener.onQueryError();
                }
            } else {
                // An unrecognised billingType leaves the builder without a sku list or type before
                // build is called.
                SkuDetailsParams.Builder query = SkuDetailsParams.newBuilder();
                if (billingType.equals("inapp")) {
                    query.setSkusList(inAppSkus).setType("inapp");
                } else if (billingType.equals("subs")) {
                    query.setSkusList(subsSkus).setType("subs");
                }
                // The response fills skuDetailsMap and goes to the queryListener captured at this
                // moment.
                billingClient.querySkuDetailsAsync(query.build(), new SkuDetailsCallback(queryListener, billingType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主动查询用户的购买
     */
    private void queryPurchasesV5(final String skuType, final boolean isNotify) {
        logInfo("[queryPurchases v5] " + skuType);
        // When the client is not ready, it starts a connection and, if isNotify is set,
        // immediately reports a null list. The purchases themselves are not retried.
        if (!isReady()) {
            logError("[queryPurchases v5] error: BillingClient is null or is not ready, try connect again!");
            connect();
            if (purchasesQueryListener != null && isNotify) {
                purchasesQueryListener.onQueryPurchasesAsyncCallback(skuType, null);
            }
        } else {
            QueryPurchasesParams.Builder queryPurchasesParamsBuilder = QueryPurchasesParams.newBuilder();
            queryPurchasesParamsBuilder.setProductType(skuType);

            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                    // Only OK results are passed to handlePurchase. purchasesQueryListener still
                    // receives the list for any response code.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (purchasesList != null) {
                            logInfo("[queryPurchases v5] size= " + purchasesList.size());
                            for (Purchase purchase : purchasesList) {
                                handlePurchase(purchase);
                            }
                        } else {
                            logInfo("[queryPurchases v5] size is " + (purchasesList == null ? null : purchasesList.size()));
                        }
                    }
                    // isNotify is false for the calls made after setup and after
                    // ITEM_ALREADY_OWNED, so those never reach purchasesQueryListener.
                    if (purchasesQueryListener != null && isNotify) {
                        purchasesQueryListener.onQueryPurchasesAsyncCallback(skuType, purchasesList);
                    }
                }
            };
            billingClient.queryPurchasesAsync(queryPurchasesParamsBuilder.build(), listener);
        }
    }

    /**
     * 主动查询用户的购买
     */
    private void queryPurchasesV4(final String skuType, final boolean isNotify) {
        // Same flow as queryPurchasesV5, but it uses the overload that takes the product type as a
        // plain string.
        logInfo("[queryPurchases v4] " + skuType);
        if (!isReady()) {
            logError("[queryPurchases v4] error: BillingClient is null or is not ready, try connect again!");
            connect();
            if (purchasesQueryListener != null && isNotify) {
                purchasesQueryListener.onQueryPurchasesAsyncCallback(skuType, null);
            }
        } else {
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        if (purchasesList != null) {
                            logInfo("[queryPurchases v4] size= " + purchasesList.size());
                            for (Purchase purchase : purchasesList) {
                                handlePurchase(purchase);
                            }
                        } else {
                            logInfo("[queryPurchases v4] size is " + (purchasesList == null ? null : purchasesList.size()));
                        }
                    }
                    if (purchasesQueryListener != null && isNotify) {
                        purchasesQueryListener.onQueryPurchasesAsyncCallback(skuType, purchasesList);
                    }
                }
            };
            // The listener above passes each owned purchase to handlePurchase, which may
            // acknowledge and consume it.
            billingClient.queryPurchasesAsync(skuType, listener);
        }
    }

    /**
     * 查询购买历史
     */
    private void queryPurchaseHistoryV5(final String skuType) {
        logInfo("[queryPurchaseHistoryAsync v5] " + skuType);
        // A null client or a not-ready client returns without calling historyListener. The
        // not-ready case only starts a connection.
        if (billingClient == null) {
            logInfo("SDK unavailable, BillingClient is null!");
        } else if (!billingClient.isReady()) {
            connect();
        } else {
            QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                    QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(skuType)
                            .build();
            billingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    int responseCode = billingResult.getResponseCode();
                    List<Purchase> historyList = null;
                    // Each record is rebuilt as a Purchase from its original JSON and signature. A
                    // record that fails to parse is skipped, and the remaining records are still
                    // processed.
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        historyList = new ArrayList<>();
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            try {
                                Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                // History records go through handlePurchase too, so querying
                                // history can acknowledge and consume purchases.
                                handlePurchase(purchase);
                                historyList.add(purchase);
                                logInfo("[queryPurchaseHistoryAsync v5] OrderId: " + purchase.getOrderId() + "\n" +
                                        "PackageName:" + purchase.getPackageName() + "\n" +
                                        "PurchaseTime:" + purchase.getPurchaseTime() + "\n" +
                                        "PurchaseToken:" + purchase.getPurchaseToken() + "\n" +
                                        "Sku:" + purchase.getSkus().toString());

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The list is null when the code is not OK or no records came back. Otherwise
                    // it holds the records that parsed.
                    if (historyListener != null) {
                        historyListener.onPurchaseHistoryResponse(skuType, responseCode, historyList);
                    }
                }
            });
        }
    }

    /**
     * 查询购买历史
     */
    private void queryPurchaseHistoryV4(final String skuType) {
        logInfo("[queryPurchaseHistoryAsync v4] " + skuType);
        // The v4 variant follows the same rules as queryPurchaseHistoryV5, but passes the type
        // string directly.
        if (billingClient == null) {
            logInfo("SDK unavailable, BillingClient is null!");
        } else if (!billingClient.isReady()) {
            connect();
        } else {
            billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                    int responseCode = billingResult.getResponseCode();
                    List<Purchase> historyList = null;
                    if (responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryRecordList != null) {
                        historyList = new ArrayList<>();
                        for (PurchaseHistoryRecord purchaseHistoryRecord : purchaseHistoryRecordList) {
                            try {
                                // A JSONException from this constructor drops only the current
                                // record.
                                Purchase purchase = new Purchase(purchaseHistoryRecord.getOriginalJson(), purchaseHistoryRecord.getSignature());
                                handlePurchase(purchase);
                                historyList.add(purchase);
                                logInfo("[queryPurchaseHistoryAsync v4] OrderId: " + purchase.getOrderId() + "\n" +
                                        "PackageName:" + purchase.getPackageName() + "\n" +
                                        "PurchaseTime:" + purchase.getPurchaseTime() + "\n" +
                                        "PurchaseToken:" + purchase.getPurchaseToken() + "\n" +
                                        "Sku:" + purchase.getSkus().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // historyList stays null unless the response was OK with a non-null record
                    // list.
                    if (historyListener != null) {
                        historyListener.onPurchaseHistoryResponse(skuType, responseCode, historyList);
                    }
                }
            });
        }
    }

    /**
     * 发起内购请求
     */
    private void launchPurchaseV5(final Activity activity, final ProductDetails productDetails) {
        // When the client is not ready, it reconnects and reports onError. The purchase is not
        // resumed, so the caller must call purchase again once setup succeeds.
        if (!isReady()) {
            logError("[purchase v5] error: BillingClient is null or is not ready, try connect again!");
            connect();
            if (purchaseListener != null) {
                purchaseListener.onError("SDK unavailable, BillingClient is null or disconnected google play services!");
            }
        } else {
            logInfo("start [purchase v5] type: " + productDetails.getProductType() + "  sku: " + productDetails.getProductId());
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            BillingFlowParams.ProductDetailsParams.Builder productDetailsParams;
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParams.setProductDetails(productDetails);
            // 设置当前是否为 订阅内购
            if ("subs".equals(productDetails.getProductType())) {
                // For subscriptions, the first offer's token is used. If the offer list is null or
                // empty, the exception is swallowed and the flow starts without a token.
                try {
                    // 默认取第一个元素
                    String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                    if (!TextUtils.isEmpty(offerToken)) {
                        logInfo("[purchase v5] 当前offerToken不为空 offerToken: " + offerToken);
                        productDetailsParams.setOfferToken(offerToken);
                    } else {
                        logInfo("[purchase v5] 当前offerToken为空 不设置");
                    }
                } catch (Exception ignored) {
                }
            }

            // Exactly one product goes into the flow.
            productDetailsParamsList.add(productDetailsParams.build());

            // Launch the billing flow
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // The result of the flow arrives later in PurchaseUpdateListener.onPurchasesUpdated,
            // not as a return value.
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * 使用 SkuDetails 发起内购请求，账号id和配置id最长64位，超出则不设置
     */
    private void launchPurchaseV4(final Activity activity, final SkuDetails skuDetails, String user, String profile) {
        if (!isReady()) {
            logError("[purchase v4] error: BillingClient is null or is not ready, try connect again!");
            connect();
            if (purchaseListener != null) {
                purchaseListener.onError("SDK unavailable, BillingClient is null or disconnected google play services!");
            }
        } else {
            logInfo("start [purchase v4] type: " + skuDetails.getType() + "  sku: " + skuDetails.getSku());
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
            logInfo("start [purchase] obfuscatedAccountid: " + user);
            // Each id is attached only when it is non-empty and at most 64 characters long. A
            // 65-character user id is logged but silently left out of the flow.
            if (!TextUtils.isEmpty(user) && user.length() <= 64) {
                flowParamsBuilder.setObfuscatedAccountId(user);
            }
            logInfo("start [purchase] obfuscatedProfileId: " + profile);
            if (!TextUtils.isEmpty(profile) && profile.length() <= 64) {
                flowParamsBuilder.setObfuscatedProfileId(profile);
            }
            BillingFlowParams billingFlowParams = flowParamsBuilder.build();
            billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    /**
     * 处理购买
     */
    private void handlePurchase(Purchase purchase) {
        // Shared by the purchase-flow, owned-purchase and history paths. A null purchase is only
        // logged.
        if (purchase == null) {
            logInfo("purchase is null");
            return;
        }
        logInfo(purchase.toString());
        // 先判断订单是否已确认
        if (!purchase.isAcknowledged()) {
            // 需要执行确认操作
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The acknowledgement result is only logged. A failure is neither retried nor reported
            // to any listener.
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    logInfo(purchase.getProducts().toString() + "_[acknowledgePurchase]: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        logInfo("onAcknowledgePurchaseResponse 确认状态成功");
                    }
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        } else {
            logInfo("purchase is Acknowledged ");
        }

        // Consumption is requested right after the acknowledgement is requested, without waiting
        // for its result. The break consumes the token once, even when a purchase lists several
        // in-app products.
        for (String sku : purchase.getProducts()) {
            // ----------消耗品----------
            if ("inapp".equals(getSkuType(sku)) && SdkConfig.isAutoConsume()) {
                // 消耗商品
                consume(purchase.getPurchaseToken());
                break;
            }
        }
    }

    /**
     * Both log helpers write to the same tag. Their names separate call sites but not output.
     */
    private void logError(String msg) {
        Logger.log("SDK_Nimbus_Billing", msg);
    }

    private void logInfo(String msg) {
        Logger.log("SDK_Nimbus_Billing", msg);
    }

    /**
     * The retry calls consumePurchase with isNeedRetry false, so a single consume call makes at
     * most two attempts, 3000 ms apart.
     */
    private void retryConsume(final String purchaseToken) {
        // 3秒后再次消耗
        logInfo("[consumeRetry] 3 seconds later try consume purchase again!");
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                consumePurchase(purchaseToken, false);
            }
        }, 3 * DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * 消耗商品
     *
     * @param isNeedRetry 失败时是否3秒后重试
     */
    private void consumePurchase(final String purchaseToken, boolean isNeedRetry) {
        // When the client is not ready, it starts a connection and then either schedules the one
        // retry or, on the retry itself, reports the fixed code 204 to consumeListener.
        if (!isReady()) {
            logError("[consumeAsync] error: BillingClient is null or is not ready, try connect again!");
            connect();
            if (isNeedRetry) {
                logError("[consumeAsync] error: BillingClient is null or is not ready, 3 seconds later will consume again!");
                retryConsume(purchaseToken);
            } else if (consumeListener != null) {
                consumeListener.onConsumeFail(204, purchaseToken);
            }
        } else {
            logInfo("[consumeAsync] purchaseToken: " + purchaseToken);
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            // ConsumeCallback carries the retry flag, so a billing-side failure also gets at most
            // one delayed retry.
            billingClient.consumeAsync(consumeParams, new ConsumeCallback(isNeedRetry));
        }
    }

    /**
     * 消耗商品
     */
    public void consume(final String purchaseToken) {
        // The public entry always enables the single retry. handlePurchase calls it whenever
        // auto-consume is on.
        consumePurchase(purchaseToken, true);
    }

    /**
     * Returns true only if the client is already connected. It returns false both when there is no
     * client and when a connection attempt has just started; the outcome of that attempt arrives
     * in the listener below.
     */
    public boolean connect() {
        if (billingClient == null) {
            logError("初始化失败:mBillingClient==null");
            return false;
        }
        {
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        // v5Supported is set before the response code is checked, so a failed
                        // setup still updates the flag.
                        v5Supported = BillingSupport.isProductDetailsSupported(billingClient);
                        logError("[初始化成功] isFeatureSupported 检查是否支持v5版本:" + v5Supported);
                        retryCount = 0;
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // On success, both product lists are requested first. Owned in-app
                            // purchases are queried 3 seconds later (3 × 1000 ms) with isNotify
                            // false, so leftover purchases get acknowledged or consumed without
                            // reaching purchasesQueryListener.
                            queryInAppInventory();
                            querySubsInventory();
                            TaskScheduler.getInstance().schedule(new Runnable() {
                                @Override
                                public void run() {
                                    if (v5Supported) {
                                        queryPurchasesV5("inapp", false);
                                    } else {
                                        queryPurchasesV4("inapp", false);
                                    }
                                }
                            }, 3 * DateUtils.SECOND_IN_MILLIS);
                            // onSetupSuccess fires once the queries have been started, not after
                            // their responses arrive.
                            if (setupListener != null) {
                                setupListener.onSetupSuccess();//初始化成功
                            }
                        } else {
                            logError("初始化失败:onError:code=" + responseCode);
                            if (setupListener != null) {
                                setupListener.onSetupFail(responseCode);
                            }
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Only onSetupError is reported here. Reconnection happens later, when a
                        // purchase, consume or query finds the client not ready and calls connect.
                        logError("初始化失败:onBillingServiceDisconnected");
                        if (setupListener != null) {
                            setupListener.onSetupError();
                        }
                    }
                });
                return false;
            } else {
                return true;
            }

        }

    }

    /**
     * Only the first call with a null client does any work, and later calls just return the
     * instance. The application context is stored instead of the caller's context. Pending
     * purchases are enabled for one-time products and prepaid plans, and every purchase-flow
     * result goes to PurchaseUpdateListener.
     */
    public BillingManager init(Context application) {
        logInfo("Nimbus Google Purchase SDK Version: " + SdkConfig.getSdkVersion());
        if (billingClient == null) {
            appContext = application.getApplicationContext();
            if (BillingSupport.isGooglePlayAvailable(appContext)) {
                clientBuilder = BillingClient.newBuilder(appContext);
                PendingPurchasesParams.Builder pendingPurchaseParamsBuilder = PendingPurchasesParams.newBuilder();
                pendingPurchaseParamsBuilder.enableOneTimeProducts();
                pendingPurchaseParamsBuilder.enablePrepaidPlans();
                billingClient = clientBuilder.setListener(new PurchaseUpdateListener()).enablePendingPurchases(pendingPurchaseParamsBuilder.build()).build();
                this.connect();
            } else {
                // The client stays null in this branch, so later calls log errors or report
                // failures through their listeners.
                logError("警告:GooglePlay服务处于不可用状态，请检查");
                if (setupListener != null) {
                    setupListener.onSetupError();
                }
            }
        }
        return instance;
    }

    /**
     * Stored by setStatusListener. It declares no methods, so it never receives a callback.
     */
    public interface StatusListener {
    }

    /**
     * onSetupSuccess follows an OK setup, and onSetupFail carries any other setup code.
     * onSetupError covers Play being unavailable at init and the service disconnecting.
     */
    public interface SetupListener {

        void onSetupSuccess();

        void onSetupFail(int code);

        void onSetupError();
    }

    /**
     * onConsumeFail receives either a billing response code or the fixed 204 used when the client
     * was not ready during the final attempt. onRepeatConsume is reserved for ITEM_NOT_OWNED.
     */
    public interface ConsumeResultListener {

        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int code, String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    /**
     * onError covers local checks and a not-ready client, and onFail covers billing codes other
     * than OK and USER_CANCELED. onPending receives purchases the user has not finished paying
     * for.
     */
    public interface PurchaseResultListener {

        void onSuccess(int code, Purchase product);

        void onFail(int code);

        void onCancel();

        void onPending(int code, Purchase products);

        void onError(String msg);
    }

    /**
     * onQueryFail still receives whatever items were parsed from the response. onQueryError means
     * no query was sent because the client was not ready.
     */
    public interface QueryListener {
        void onQuerySuccess(String skuType, List<ProductInfo> list);

        void onQueryFail(int code, String skuType, List<ProductInfo> list);

        void onQueryError();
    }

    /**
     * purchases is null when the client was not ready. Otherwise it is the list the billing client
     * returned, whatever the response code.
     */
    public interface QueryPurchasesCallback {
        void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchases);
    }

    /**
     * purchasesList is null unless the response was OK with records. In that case it holds only
     * the records that parsed.
     */
    public interface PurchaseHistoryListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList);
    }

    private class ConsumeCallback implements ConsumeResponseListener {
        /**
         * true only on the first attempt from consume. The scheduled retry passes false, which
         * stops further retries.
         */
        boolean retryOnFailure;

        public ConsumeCallback(boolean retryOnFailure) {
            this.retryOnFailure = retryOnFailure;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            // A missing listener is only logged, and the response is still processed so that a
            // failed consume can still be retried.
            if (consumeListener == null) {
                logError("警告:接收到消耗商品回调，但消耗商品接口为Null，请设置消耗商品回调接口。eg:setOnConsumeFinishedListener()");
            }
            int responseCode = billingResult.getResponseCode();
            logInfo("[onConsumeResponse] responseCode: " + responseCode);
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (consumeListener != null) {
                    consumeListener.onConsumeSuccess(purchaseToken);
                }
            } else {
                // Any failure triggers a reconnect attempt if the client has dropped.
                if (!isReady()) {
                    connect();
                }
                // ITEM_NOT_OWNED goes to onRepeatConsume. Other failures are retried once and then
                // reported. For example, a first ERROR schedules a retry after 3 s, and a second
                // ERROR goes to onConsumeFail.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    if (consumeListener != null) {
                        consumeListener.onRepeatConsume(purchaseToken);
                    }
                } else if (responseCode != BillingClient.BillingResponseCode.ITEM_NOT_OWNED && retryOnFailure) {
                    retryConsume(purchaseToken);
                } else if (consumeListener != null) {
                    consumeListener.onConsumeFail(responseCode, purchaseToken);
                }
            }
        }
    }

    /**
     * SkuDetails 查询回调
     */
    private class SkuDetailsCallback implements SkuDetailsResponseListener {
        private QueryListener listener;
        private String skuType;

        public SkuDetailsCallback(QueryListener queryListener, String skuType) {
            this.listener = queryListener;
            this.skuType = skuType;
        }

        /**
         * Stores the v4 details and reports them through the listener captured when the query was
         * sent.
         */
        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            int responseCode = billingResult.getResponseCode();
            List<ProductInfo> items = new ArrayList<>();
            try {
                // Recreates the map if it is null, so the purchase paths can find the stored
                // details.
                if (skuDetailsMap == null) {
                    skuDetailsMap = new HashMap<>();
                }
                if (skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        // An id already in the map keeps its existing details. The fresh details
                        // still go into the items sent to the listener.
                        if (!skuDetailsMap.containsKey(details.getSku())) {
                            skuDetailsMap.put(details.getSku(), details);
                        }

                        ProductInfo item = new ProductInfo();
                        item.setSkuDetails(details);
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The map is filled before this check, so purchases work even when no query listener
            // is set.
            if (listener == null) {
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。eg:setOnQueryFinishedListener()");
                return;
            }
            // Success needs both an OK code and a non-null list. Anything else goes to onQueryFail
            // with the items gathered so far.
            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                listener.onQuerySuccess(skuType, items);
            } else {
                logInfo("[onQueryFail v4] responseCode: " + responseCode + "\n" + billingResult.getDebugMessage());
                listener.onQueryFail(responseCode, skuType, items);
            }
        }
    }

    private class InventoryCallback implements ProductDetailsResponseListener {
        private QueryListener listener;
        private String skuType;

        public InventoryCallback(QueryListener queryListener, String skuType) {
            this.listener = queryListener;
            this.skuType = skuType;
        }

        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
            int responseCode = billingResult.getResponseCode();
            List<ProductInfo> items = new ArrayList<>();
            try {
                if (productDetailsMap == null) {
                    productDetailsMap = new HashMap<>();
                }
                if (productDetailsList != null) {
                    for (ProductDetails details : productDetailsList) {
                        // The first details stored for an id are kept, and later responses for the
                        // same id only reach the listener.
                        if (!productDetailsMap.containsKey(details.getProductId())) {
                            productDetailsMap.put(details.getProductId(), details);
                        }

                        ProductInfo item = new ProductInfo();
                        item.setProductDetails(details);
                        items.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener == null) {
                logError("警告:接收到查询商品回调，但查询商品接口为Null，请设置购买接口。eg:setOnQueryFinishedListener()");
                return;
            }
            // An OK response with an empty list still counts as success and delivers an empty item
            // list.
            if (responseCode == BillingClient.BillingResponseCode.OK && productDetailsList != null) {
                listener.onQuerySuccess(skuType, items);
            } else {
                logInfo("[onQueryFail  v5] responseCode: " + responseCode + "\n" + billingResult.getDebugMessage());
                listener.onQueryFail(responseCode, skuType, items);
            }
        }
    }

    /**
     * 购买结果回调
     */
    private class PurchaseUpdateListener implements PurchasesUpdatedListener {
        PurchaseUpdateListener() {
        }

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
            if (purchaseListener == null) {
                logError("警告:接收到购买回调，但购买商品接口为Null，请设置购买接口。eg:setOnPurchaseFinishedListener()");
            }
            int responseCode = billingResult.getResponseCode();
            // For an OK result, each PURCHASED purchase is handled, reported through onSuccess and
            // passed to the verifier. PENDING purchases only trigger onPending and are not
            // acknowledged or consumed. Purchases in any other state are ignored.
            if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        //只有是购买状态才能证明购买成功
                        handlePurchase(purchase);
                        if (purchaseListener != null) {
                            purchaseListener.onSuccess(responseCode, purchase);
                        }
                        if (purchaseVerifier != null) {
                            logInfo("onPurchaseCompleted -> AutoVerifyPurchase");
                            purchaseVerifier.verifyPurchase(responseCode, purchase);
                        }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        // 用户尚未完成此次购买
                        logInfo("[onPurchasePending] responseCode: " + responseCode);
                        if (purchaseListener != null) {
                            purchaseListener.onPending(responseCode, purchase);
                        }
                    }
                }
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                if (purchaseListener != null) {
                    purchaseListener.onCancel();
                }

            } else {
                logError("[onPurchaseFailed] responseCode: " + responseCode);
                // With auto-consume on, owned in-app purchases are queried again so that
                // handlePurchase can consume the owned item. onFail is still reported right after.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (SdkConfig.isAutoConsume()) {
                        if (v5Supported) {
                            queryPurchasesV5("inapp", false);
                        } else {
                            queryPurchasesV4("inapp", false);
                        }
                    }
                }
                // Reached for every code other than OK with purchases and USER_CANCELED, including
                // an OK response that carries a null list.
                if (purchaseListener != null) {
                    purchaseListener.onFail(responseCode);
                }
            }
        }
    }
}
