/*
 * Reports Play purchases to a billing server and turns its replies into verify callbacks. A
 * purchase is priced from its product details and wrapped in an OrderInfo that becomes the only
 * entry of the order list, then sent encrypted to a submit endpoint; the decrypted reply goes to
 * updateOrderState. A code 100 reply carries a request token and makes updateOrderState schedule
 * checkOrders after 3000 ms, which re-sends waiting orders to a result endpoint with that token
 * until a 200 or 500 reply arrives or the time limit passes. init must fill AppInfo first, since
 * every request body reads it.
 */
package billing;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import appinfo.AppInfo;
import util.AdIdUtil;
import app.net.DeviceInfo;
import crypto.CryptoUtil;
import http.HttpCallback;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import common.Logger;
import common.TaskScheduler;
import gaid.GaidFetcher;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PurchaseVerifier {
    /**
     * The single shared instance; create().build and getInstance both return it, so the listener,
     * order list and polling flag are shared by all callers.
     */
    private static final PurchaseVerifier instance = new PurchaseVerifier();
    /**
     * Purchase code that marks a successful billing response; updateOrderState and checkOrders
     * only touch orders whose billingResponse equals it.
     */
    public static int successCode;
    /**
     * Formats localTime for each order; isWithinMaxTime parses it back with the same pattern to
     * measure how long verification has run.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'Z");
    private VerifyListener mVerifyListener = null;
    /**
     * Holds at most one order, because verifyPurchase empties it before adding the new one;
     * replies for an earlier purchase then match nothing.
     */
    private ArrayList<OrderInfo> mOrderInfoList = null;
    /**
     * Set while a delayed checkOrders is pending, so a second code 100 reply does not queue
     * another check; checkOrders clears it when done.
     */
    private boolean onCheckingOrder = false;

    /**
     * Private, so the static instance is the only one.
     */
    private PurchaseVerifier() {
    }

    public static PurchaseVerifier getInstance() {
        return instance;
    }

    public static Builder create() {
        return new Builder();
    }

    /**
     * Sends the purchase with no extra info; verifyPending below does the same.
     */
    public void verifyPurchase(int purchaseCode, Purchase purchase) {
        verify(purchaseCode, purchase, null);
    }

    public void verifyPending(int purchaseCode, Purchase purchase) {
        verify(purchaseCode, purchase, null);
    }

    /**
     * Verifies a Play purchase with the details of its product.
     */
    public void verify(int purchaseCode, Purchase purchase, String expandInfo) {
        BillingManager billing = BillingManager.getInstance();
        // Only the first product of the purchase is verified; the purchase must list at least one
        // product, or get(0) throws.
        String productId = purchase.getProducts().get(0);
        String price = null;
        long priceAmountMicros = 0;
        String priceCurrencyCode = null;
        // Both lookups run up front; product details win when they carry a one-time offer,
        // otherwise the SKU details fill the price fields.
        ProductDetails productDetails = billing.getProductDetails(productId);
        SkuDetails skuDetails = billing.getSkuDetails(productId);
        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            price = offer.getFormattedPrice();
            priceAmountMicros = offer.getPriceAmountMicros();
            priceCurrencyCode = offer.getPriceCurrencyCode();
        } else if (skuDetails != null) {
            price = skuDetails.b();
            priceAmountMicros = skuDetails.c();
            priceCurrencyCode = skuDetails.d();
        }
        // With no details found, price and currency go out as null and priceAmountMicros as 0; the
        // product type comes from BillingManager.
        verifyPurchase(purchaseCode, billing.getSkuType(productId), productId, price,
                priceAmountMicros, priceCurrencyCode, purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getPurchaseTime(), expandInfo);
    }

    /**
     * Fills the static AppInfo fields that every request body reads; call it before any verify, as
     * Builder.build does.
     */
    public void init(final Context context) {
        AppInfo.platform = "1";
        AppInfo.language = Locale.getDefault().getLanguage();
        AppInfo.country = Locale.getDefault().getCountry();
        AppInfo.osVersion = android.os.Build.VERSION.RELEASE;
        AppInfo.model = android.os.Build.MODEL;
        AppInfo.packageName = context.getPackageName();
        AppInfo.appVersion = DeviceInfo.getAppVersion(context);
        // Get AppsFlyerId
        if(SdkConfig.isAppsFlyerEnabled()) {
            // When SdkConfig turns this off, AppInfo.appsflyerId keeps whatever value it already
            // held.
            AppInfo.appsflyerId = AdIdUtil.getAppsFlyerId(context);
        }
        // The GAID arrives through a callback, so AppInfo.gaid holds it only once that callback
        // has run; requests built earlier send whatever it held before. A thrown exception is only
        // logged.
        if(SdkConfig.isGaidEnabled()) {
            try{
                GaidFetcher.fetch(context.getApplicationContext(), new GaidFetcher.GaidCallback() {
                    @Override
                    public void onResult(String id) {
                        AppInfo.gaid = id;
                    }
                });
            }catch (Exception e) {
                log(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Replaces the listener; every callback site checks it for null, so with no listener the
     * results are not reported.
     */
    public void setListener(VerifyListener listener) {
        this.mVerifyListener = listener;
    }

    /**
     * Every other verify method ends here; this one builds the order, makes it the only tracked
     * one, and submits it.
     */
    public void verifyPurchase(int purchaseCode, String productType, String productId, String price, long priceAmountMicros, String priceCurrencyCode, String orderId, String purchaseToken, long purchaseTime, String expandInfo) {
        log("[verifyPurchase] 发起订单验证purchaseCode: " + purchaseCode);
        // A missing or empty list is replaced and a filled one is cleared; either way the list is
        // empty before the new order is added.
        if (this.mOrderInfoList == null || this.mOrderInfoList.size() == 0) {
            this.mOrderInfoList = new ArrayList<>();
        } else {
            mOrderInfoList.clear();
        }

        OrderInfo info = new OrderInfo();
        info.productType = productType;
        info.price = price;
        info.priceAmountMicros = priceAmountMicros;
        info.priceCurrencyCode = priceCurrencyCode;
        info.productId = productId;
        info.orderId = orderId;
        info.packageName = AppInfo.packageName;
        info.purchaseTime = purchaseTime;
        info.purchaseToken = purchaseToken;
        info.billingResponse = purchaseCode;
        // Stamped with the device clock at submission; isWithinMaxTime measures the verification
        // timeout from this value.
        info.localTime = this.dateFormat.format(new Date());
        // Starts from the auto-consume setting, 1 when on and 0 when off; a 200 reply may
        // overwrite it for in-app products.
        info.consumptionState = SdkConfig.isAutoConsume() ? 1 : 0;

        // Extra info is optional and cut to its first 50 characters: a 70-character string keeps
        // characters 0 to 49, and a null or empty one leaves expandInfo unset.
        if (!TextUtils.isEmpty(expandInfo)) {
            if (expandInfo.length() > 50) {
                info.expandInfo = expandInfo.substring(0, 50);
            } else {
                info.expandInfo = expandInfo;
            }
        }

        mOrderInfoList.add(info);
        log("send order 地址："+ info.hashCode());

        // Sent only after the order is in the list, since updateOrderState finds it there by
        // purchase token when the reply comes back.
        submitPurchase(info);
    }

    /**
     * Runs from the delayed task: re-sends every successful order still waiting on code 100 to the
     * result endpoint, then clears the flag.
     */
    private void checkOrders() {
        log("[checkOrder] ");

        // A null list means verifyPurchase has never run.
        if (this.mOrderInfoList == null) {
            log("[checkOrder] orders == null");
            return;
        }
        for (OrderInfo order : this.mOrderInfoList) {
            // Skips failed purchases and any order whose last reply code was anything other than
            // 100.
            if (order.billingResponse != successCode || order.responseState != 100) {
                continue;
            }
            log("[checkOrder] -> signResult - orderId: " + order.orderId);
            submitSignResult(order);
        }

        // Clearing the flag lets the next code 100 reply schedule another round.
        this.onCheckingOrder = false;
    }

    /**
     * Asks the result endpoint for the final state of one waiting order, using the request token
     * that a code 100 reply stored on it; the reply goes through the same handling as the submit
     * reply.
     */
    private void submitSignResult(final OrderInfo order) {
        if (order == null) {
            return;
        }

        String requestToken = order.getRequestToken();

        log("signResult requestToken order 地址：" +  order.hashCode() + " requestToken:"+ requestToken);

        // Without a token the order cannot be polled, so the listener gets error 305 and nothing
        // is sent.
        if(requestToken == null) {
            log("[signResult] - requestToken is null");
            if(mVerifyListener!= null)
                mVerifyListener.onVerifyError(305, order);
            return;
        }

        // The body repeats the submit fields with the request token added, and all of it is
        // encrypted into one sign value.
        try {
            JSONObject body = new JSONObject();
            body.put("requestToken",requestToken);
            body.put("orderId", order.orderId);
            body.put("packageName", order.packageName);
            body.put("purchaseTime", order.purchaseTime);
            body.put("purchaseToken", order.purchaseToken);
            // In-app products send their id as productId and anything else as subscriptionId.
            String productKey = SdkConfig.INAPP_TYPE.equals(order.productType) ? "productId" : "subscriptionId";
            body.put(productKey, order.productId);
            body.put("billingResponse", order.billingResponse);
            body.put("localTime", order.localTime);
            body.put("expandInfo", order.expandInfo);
            body.put("appVersion", AppInfo.appVersion);
            body.put("sdkVersion", SdkConfig.getSdkVersion());
            body.put("price", order.price);
            body.put("priceAmountMicros", order.priceAmountMicros);
            body.put("priceCurrencyCode", order.priceCurrencyCode);
            body.put("platform", AppInfo.platform);
            body.put("gaid",AppInfo.gaid);
            body.put("appsflyerId", AppInfo.appsflyerId);
            // adjustId goes out as an empty string unless SdkConfig enables it.
            String idAdjust = "";
            if (SdkConfig.isAdjustEnabled()) {
                log("getAdjustAdId isCheckAdjustId" );
                idAdjust = AdIdUtil.getAdjustAdId();
            }
            body.put("adjustId", idAdjust);
            body.put("fineboostId", "");
            body.put("osv", AppInfo.osVersion);
            body.put("model", AppInfo.model);
            body.put("language", AppInfo.language);
            body.put("country", AppInfo.country);

            String jsonStr = body.toString();

            log("--- [signResult] request: " + jsonStr);

            String signData = CryptoUtil.encrypt(jsonStr);

            JSONObject reqData = new JSONObject();
            reqData.put("sign", signData);

            String requestUrl = "https://api.billing.example/iap/purchase/google/result";
            // Subscriptions go to the subscribe path and every other product type to the purchase
            // path.
            if(SdkConfig.SUBS_TYPE.equals(order.productType)){
                requestUrl = "https://api.billing.example/iap/subscribe/google/result";
            }

            log("[signResult] requestUrl==>" + requestUrl);

            HttpClient.post(requestUrl, reqData.toString(), new HttpCallback() {
                @Override
                public void onFailure(HttpRequest request, IOException exception) {
                    // A network failure reports error 204 and skips updateOrderState, so this
                    // reply schedules no further check.
                    exception.printStackTrace();
                    log("[onFailure]: " + exception.getMessage());
                    if(mVerifyListener!= null) {
                        mVerifyListener.onVerifyError(204, order);
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        // The body is decoded as UTF-8 and decrypted before parsing; a failure in
                        // any of these steps, or in updateOrderState, reports error 203.
                        String rspStr = new String(response.body, "utf-8");
                        String realData = CryptoUtil.decrypt(rspStr);

                        log("[signResult] respContent==>" + realData);
                        JSONObject result = new JSONObject(realData);
                        // A missing code reads as 0, is only logged below, and updateOrderState
                        // then reports error 0.
                        int code = result.optInt("code");
                        // Stays -1 unless a 200 reply carries data; updateOrderState reads -1 as
                        // not yet known.
                        int purchaseState = -1;
                        String orderId = order.orderId;
                        String purchaseToken = order.purchaseToken;
                        if (code == 200) {
                            // On 200, the data object may replace the purchase token used to find
                            // the order, and it fills the purchase type (2 when absent) and either
                            // the consumption or the subscription fields.
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                orderId = data.optString("orderId", orderId);
                                purchaseToken = data.optString("purchaseToken", purchaseToken);
                                purchaseState = data.optInt("purchaseState");
                                order.purchaseType = data.optInt("purchaseType", 2);
                                if (SdkConfig.INAPP_TYPE.equals(order.productType)) {
                                    int defConsumeState = SdkConfig.isAutoConsume() ? 1 : 0;
                                    order.consumptionState = data.optInt("consumptionState", defConsumeState);
                                } else {
                                    // For non-in-app orders, each absent time reads as 0 and an
                                    // absent renewal flag as false.
                                    long startTimeMillis = data.optLong("startTimeMillis");
                                    long expiryTimeMillis = data.optLong("expiryTimeMillis");
                                    long serverTimeMillis = data.optLong("serverTimeMillis");
                                    boolean autoRenewing = data.optBoolean("autoRenewing");
                                    order.startTimeMillis = startTimeMillis;
                                    order.expiryTimeMillis = expiryTimeMillis;
                                    order.serverTimeMillis = serverTimeMillis;
                                    order.autoRenewing = autoRenewing;
                                }
                            }
                        }else {
                            if (code == 100) {
                                // Code 100 means still pending; an empty data string keeps the old
                                // token, and the -1 purchase state keeps the order unchecked for
                                // the next round.
                                String requestToken = result.optString("data");
                                if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                    order.setRequestToken(requestToken);
                                }

                            } else {
                                String msg = result.optString("msg");
                                log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                            }
                        }

                        // The lookup key is the token from the reply's data when present, else the
                        // order's own; a token the list doesn't hold changes nothing.
                        updateOrderState(purchaseToken, code, purchaseState);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mVerifyListener!= null) {
                            mVerifyListener.onVerifyError(203, order);
                        }
                    }
                }
            });
        }catch (Exception e){
            // Errors while building or sending the request are only printed, and the listener
            // hears nothing.
            e.printStackTrace();
        }

    }

    /**
     * Queues one checkOrders call 3000 ms later; while one is queued, further calls return at
     * once.
     */
    private void scheduleOrderCheck() {
        if (this.onCheckingOrder) {
            log("[startCheckOrder] onCheckingOrder is true, return");
            return;
        }
        this.onCheckingOrder = true;
        log("[startCheckOrder]");
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                log("[scheduleTask] to checkOrder -->");
                checkOrders();
            }
        }, 3000);
    }

    /**
     * Applies one reply code to each successful order with the given token and picks the callback:
     * 200 finishes or fails by purchase state, 100 polls again or times out, 500 finishes, and any
     * other code fails with that code.
     */
    private void updateOrderState(String purchaseToken, int responseState, int purchaseState) {
        log("[updateOrderState] purchaseToken: " + purchaseToken + "; responseState: " + responseState + "; purchaseState: " + purchaseState);
        if (this.mOrderInfoList == null) {
            log("[updateOrderState] orders == null");
            return;
        }
        for (OrderInfo order : this.mOrderInfoList) {
            // Orders with another token or a failed billing response are left untouched.
            if (order.billingResponse == successCode && purchaseToken.equals(order.purchaseToken)) {
                order.responseState = responseState;
                // purchaseState -1 marks an order with no result yet; only the first real state is
                // kept, so later replies cannot change a reported outcome.
                boolean hasNotChecked = order.purchaseState == -1;
                if (hasNotChecked) {
                    order.purchaseState = purchaseState;
                }
                order.lastCheckTime = System.currentTimeMillis();
                // Example: a 200 reply with purchaseState 0 calls onVerifyFinish, and one with 1
                // calls onVerifyError(200, order); a second 200 after that only logs.
                if (order.responseState == 200) {
                    if (hasNotChecked) {
                        if (purchaseState == 0) {
                            log("[updateOrderState] onVerifyFinish - " + order.orderId);
                            if (mVerifyListener != null) {
                                mVerifyListener.onVerifyFinish(order);
                            }
                        } else {
                            log("[updateOrderState] onVerifyError - " + order.orderId);
                            if (mVerifyListener != null) {
                                mVerifyListener.onVerifyError(order.responseState, order);
                            }
                        }
                    } else {
                        log("[updateOrderState] hasNotChecked: " + hasNotChecked + " or mVerifyPurchaseListener == null");
                    }
                } else if (order.responseState == 100) {
                    // A 100 reply passes purchaseState -1, so the order stays unchecked and keeps
                    // polling until the time limit.
                    boolean isNotMax = isWithinMaxTime(order);
                    log("[updateOrderState] hasNotChecked: " + hasNotChecked + "; maxVerifyTime= " + SdkConfig.getMaxVerifyTime() + "; isNotMax= " + isNotMax);
                    if (hasNotChecked) {
                        if (isNotMax) {
                            scheduleOrderCheck();
                        } else {
                            log("[updateOrderState] verify purchase time out, finish verify action!");
                            order.responseState = 200;
                            order.purchaseState = 2;
                            if (SdkConfig.INAPP_TYPE.equals(order.productType) && SdkConfig.isAutoConsume()) {
                                order.consumptionState = 1;
                            }
                            if (mVerifyListener != null) {
                                mVerifyListener.onVerifyFinish(order);
                            }
                        }
                    }
                } else if (order.responseState == 500) {
                    if (mVerifyListener != null) {
                        mVerifyListener.onVerifyFinish(order);
                    }
                } else if (mVerifyListener != null) {
                    mVerifyListener.onVerifyError(order.responseState, order);
                }
            }
        }
    }

    /**
     * Adds the 3000 ms the next check waits to the time since localTime, so the answer is whether
     * that check would still land inside the limit. Example: 10000 ms elapsed gives 13000, which
     * passes only if getMaxVerifyTime() returns at least 13000.
     */
    private boolean isWithinMaxTime(OrderInfo info) {
        boolean isNotMax = true;
        try {
            long orderTimeMillis = dateFormat.parse(info.localTime).getTime();
            long costTime = System.currentTimeMillis() - orderTimeMillis + 3000;
            if(costTime > SdkConfig.getMaxVerifyTime()) {
                isNotMax = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isNotMax;
    }

    private void log(String msg) {
        Logger.log("SDK_Demo_VerifyHelper", msg);
    }

    /**
     * Sends a new order to the submit endpoint and routes the reply to updateOrderState; the body
     * is encrypted whole and sent as the single sign field.
     */
    private void submitPurchase(final OrderInfo info) {
        if (info == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("orderId", info.orderId);
            body.put("packageName", info.packageName);
            body.put("purchaseTime", info.purchaseTime);
            body.put("purchaseToken", info.purchaseToken);
            String productKey = SdkConfig.INAPP_TYPE.equals(info.productType) ? "productId" : "subscriptionId";
            body.put(productKey, info.productId);
            body.put("billingResponse", info.billingResponse);
            body.put("localTime", info.localTime);
            body.put("expandInfo", info.expandInfo);
            body.put("appVersion", AppInfo.appVersion);
            body.put("sdkVersion", SdkConfig.getSdkVersion());
            body.put("price", info.price);
            body.put("priceAmountMicros", info.priceAmountMicros);
            body.put("priceCurrencyCode", info.priceCurrencyCode);
            body.put("platform", AppInfo.platform);
            body.put("gaid",AppInfo.gaid);
            body.put("appsflyerId", AppInfo.appsflyerId);
            String idAdjust = "";
            if (SdkConfig.isAdjustEnabled()) {
                log("getAdjustAdId isCheckAdjustId" );
                idAdjust = AdIdUtil.getAdjustAdId();
            }
            body.put("adjustId", idAdjust);
            body.put("fineboostId", "");
            body.put("osv", AppInfo.osVersion);
            body.put("model", AppInfo.model);
            body.put("language", AppInfo.language);
            body.put("country", AppInfo.country);

            String jsonStr = body.toString();

            log("--- send request: " + jsonStr);

            String sign = CryptoUtil.encrypt(jsonStr);

            JSONObject reqData = new JSONObject();
            reqData.put("sign", sign);

            String requestUrl = "https://api.billing.example/iap/purchase/google/submit";
            if(SdkConfig.SUBS_TYPE.equals(info.productType)){
                requestUrl = "https://api.billing.example/iap/subscribe/google/submit";
            }

            log("[send] requestUrl==>" + requestUrl);

            // Handles the reply the same way submitSignResult does; a code 100 here stores the
            // first request token on the order.
            HttpClient.post(requestUrl, reqData.toString(), new HttpCallback() {
                @Override
                public void onFailure(HttpRequest request, IOException exception) {
                    exception.printStackTrace();
                    log("[onFailure]: " + exception.getMessage());
                    if(mVerifyListener!= null) {
                        mVerifyListener.onVerifyError(204, info);
                    }
                }

                @Override
                public void onResponse(HttpResponse response) {
                    try {
                        String rspStr = new String(response.body, "utf-8");
                        String realData = CryptoUtil.decrypt(rspStr);

                        log("[send] respContent==>" + realData);
                        JSONObject result = new JSONObject(realData);
                        int code = result.optInt("code");
                        int purchaseState = -1;
                        String orderId = info.orderId;
                        String purchaseToken = info.purchaseToken;
                        if (code == 200) {
                            JSONObject data = result.optJSONObject("data");
                            if (data != null) {
                                orderId = data.optString("orderId", orderId);
                                purchaseToken = data.optString("purchaseToken", purchaseToken);
                                purchaseState = data.optInt("purchaseState");
                                info.purchaseType = data.optInt("purchaseType", 2);
                                if (SdkConfig.INAPP_TYPE.equals(info.productType)) {
                                    int defConsumeState = SdkConfig.isAutoConsume() ? 1 : 0;
                                    info.consumptionState = data.optInt("consumptionState", defConsumeState);
                                } else {
                                    long startTimeMillis = data.optLong("startTimeMillis");
                                    long expiryTimeMillis = data.optLong("expiryTimeMillis");
                                    long serverTimeMillis = data.optLong("serverTimeMillis");
                                    boolean autoRenewing = data.optBoolean("autoRenewing");
                                    info.startTimeMillis = startTimeMillis;
                                    info.expiryTimeMillis = expiryTimeMillis;
                                    info.serverTimeMillis = serverTimeMillis;
                                    info.autoRenewing = autoRenewing;
                                }
                            }
                        } else if (code == 100) {
                            // checkOrders sends this token back; without it, the poll ends in
                            // error 305.
                            String requestToken = result.optString("data");
                            if (requestToken != null && !TextUtils.isEmpty(requestToken)) {
                                info.setRequestToken(requestToken);
                                log("VERIFY requestToken order 地址："+ info.hashCode()+ " requestToken:"+requestToken);
                            }

                        } else {
                            String msg = result.optString("msg");
                            log("[onResponse] code==>" + code + " , msg==>" + msg + ", next will check order again with google");
                        }

                        // Runs for every code, so a code 100 reply always reaches the scheduling
                        // logic.
                        updateOrderState(purchaseToken, code, purchaseState);

                    } catch (Exception e) {
                        e.printStackTrace();
                        if(mVerifyListener!= null) {
                            mVerifyListener.onVerifyError(203, info);
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects settings for the shared instance; build applies them to it.
     */
    public static class Builder {
        private VerifyListener listener;

        /**
         * The longest a verification may keep polling the server, in seconds.
         */
        public Builder setTimeout(int seconds) {
            // Written straight into SdkConfig, so it takes effect at once, even if build is never
            // called.
            SdkConfig.setMaxVerifyTime(seconds);
            return this;
        }

        public Builder setListener(VerifyListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Runs init and sets the listener on the single instance on each call, so a later build
         * replaces the earlier listener.
         */
        public PurchaseVerifier build(Context context) {
            getInstance().init(context);
            getInstance().setListener(listener);
            return getInstance();
        }
    }

    /**
     * Called from the HTTP reply handlers; errors carry a reply code or one of 203, 204 and 305.
     */
    public interface VerifyListener {

        /**
         * 订单验证失败
         *
         * @param errorCode 错误码
         * @param info 订单信息
         */
        void onVerifyError(int errorCode, OrderInfo info);

        /**
         * 订单验证完成
         *
         * @param info 订单信息
         * @see OrderInfo#getPurchaseState()
         */
        void onVerifyFinish(OrderInfo info);
    }

}
