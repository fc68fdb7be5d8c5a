/*
 * Connects Google Play in-app billing to the Cocos JavaScript game layer through one shared
 * singleton. JavaScript calls the static entry points (payGoods, checkAdsOrder, consumeOrder),
 * which record the requested SKU or request type in the singleton and then start a purchase, a
 * history query or an unconsumed-purchase query on BillingManager. BillingManager reports back
 * through the listener interfaces this class implements and through onPurchaseFinishedListener.
 * Those callbacks read the shared state (currentBuySkuCode, getType, isPurchase,
 * inappPurchaseList) to decide which purchases to consume and what to tell JavaScript. Each result
 * reaches JavaScript as a window.PayService script string evaluated on the game thread. initSDK
 * reads the Activity stored by init, so init must be called first.
 */
package com.cocos.game.pay;

import android.app.Activity;
import android.util.Log;

import billing.BillingManager;
import billing.ProductInfo;
import billing.PurchaseVerifier;
import billing.OrderInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cocos.game.util.UtilManager;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object receives every billing callback: initSDK registers this instance as the verifier
 * listener and as six BillingManager listeners.
 */
public class PurchaseMng implements
        BillingManager.QueryPurchasesCallback,
        BillingManager.ConsumeResultListener,
        PurchaseVerifier.VerifyListener,
        BillingManager.PurchaseHistoryListener ,
        BillingManager.SetupListener ,
        BillingManager.QueryListener ,
        BillingManager.StatusListener{

    private static PurchaseMng instance;
    private Activity activity = null;
    /**
     * Creates the singleton lazily on first use. The static JS entry points and all callbacks go
     * through it, so they share one set of state.
     */
    public static PurchaseMng getInstance()
    {
        if (instance == null)
        {
            instance = new PurchaseMng();
        }
        return instance;
    }

    // --------------------------------google play start------------------------------------------
    public String SKU_NOADS = "super.noads.0599";
    //SKU_NEWBUNDLE
    public String SKU_NEWBUNDLE = "super.beginnerpack.0099";
    //SKU_LIMITBUNDLE
    public String SKU_LIMITBUNDLE = "super.limitedpack.0199";
    //SKU_SMALLBUNDLE
    public String SKU_SMALLBUNDLE = "super.smallpack.0699";
    //SKU_BASICBUNDLE
    public String SKU_BASICBUNDLE = "super.basicbundle.1299";
    //SKU_GREATBUNDLE
    public String SKU_GREATBUNDLE = "super.greatbundle.2499";
    //SKU_MIGHTBUNDLE
    public String SKU_MIGHTBUNDLE = "super.mightybundle.4999";
    //SKU_COIN1000
    public String SKU_COIN1000 = "super.1000coins.0199";
    //SKU_COIN2600
    public String SKU_COIN2600 = "super.2600coins.0499";
    //SKU_COIN5500
    public String SKU_COIN5500 = "super.5500coins.0999";
    //SKU_COIN12000
    public String SKU_COIN12000 = "super.12000coins.1999";
    //SKU_COIN25000
    public String SKU_COIN25000 = "super.25000coins.3999";
    //SKU_COIN65000
    public String SKU_COIN65000 = "super.65000coins.6999";
    public String SKU_LIFE_30M = "super.propspack1.0199";
    public String SKU_LIFE_1H = "cs.propspack1h.0199";
    public String SKU_LIFE_2H = "super.propspack3.0599";
    public String SKU_ENDLESS_299 = "super.endlesstreasure1.0299";
    public String SKU_ENDLESS_399 = "super.endlesstreasure2.0399";
    public String SKU_ENDLESS_599 = "super.endlesstreasure3.0599";
    public String SKU_ENDLESS_899= "super.endlesstreasure4.0899";
    public String SKU_ENDLESS_1299 = "super.endlesstreasure5.1299";
    public String SKU_ENDLESS_1899 = "super.endlesstreasure6.1899";
    public String SKU_ENDLESS_0199 = "super.choose1.0199";
    public String SKU_ENDLESS_0399 = "super.choose2.0399";
    public String SKU_ENDLESS_0599 = "super.choose3.0599";
    public String SKU_ENDLESS_0699 = "super.choose4.0699";

    /**
     * Request types for getType. In the shown code only GET_TYPE_STORE is compared, in
     * onQueryPurchasesAsyncCallback.
     */
    static  public  String GET_TYPE_START = "START";
    static  public  String GET_TYPE_STORE = "STORE";
    static  public  String GET_TYPE_MAIN = "MAIN";
    /**
     * Set to GET_TYPE_STORE by payGoods, or to whatever string JS passes to checkAdsOrder or
     * consumeOrder.
     */
    private String getType = "";
    /**
     * Passed to BillingManager.setInAppSkus and also used by the restore path in
     * onQueryPurchasesAsyncCallback. A returned purchase is consumed there only if one of its SKUs
     * appears in this array.
     */
    public String[] inAppSKUS = new String[]{
            "super.choose4.0699",
            "super.choose3.0599",
            "super.choose2.0399",
            "super.choose1.0199",

            "super.endlesstreasure1.0299",
            "super.endlesstreasure2.0399",
            "super.endlesstreasure3.0599",
            "super.endlesstreasure4.0899",
            "super.endlesstreasure5.1299",
            "super.endlesstreasure6.1899",

            "cs.propspack1h.0199",
            "super.propspack3.0599",

            "super.smallpack.0699",
            "super.propspack1.0199",

            "super.noads.0599",
            "super.beginnerpack.0099",
            "super.limitedpack.0199",
            "super.basicbundle.1299",
            "super.greatbundle.2499",
            "super.mightybundle.4999",

            "super.1000coins.0199",
            "super.2600coins.0499",
            "super.5500coins.0999",
            "super.12000coins.1999",
            "super.25000coins.3999",
            "super.65000coins.6999",
    };
    boolean debugAble=true;
    /**
     * Passed to BillingManager.setDebugMode in initSDK.
     */
    boolean mAutoConsumeEnabled = true;
    /**
     * When true, BillingManager receives the verifier. When false, it gets null, and onSuccess and
     * onPending call the verifier by hand instead.
     */
    boolean autoVerifyAble = true;

    /**
     * Starts true and is set to false only in onFail when the item is already owned.
     * onQueryPurchasesAsyncCallback reads it.
     */
    boolean isPurchase = true;
    public void init( Activity mActivity ) {
        this.activity = mActivity;
    }
    /**
     * Set only by payGoods. It becomes the skuCode of pending, fail, cancel and error messages and
     * of the verify messages. While it is empty, the async purchase query takes the restore path.
     */
    private String currentBuySkuCode = "";
    /**
     * 获取当前activity
     * @return
     */
    public  Activity getActivity(){
        return this.activity;
    }
    // 订单验证工具
    PurchaseVerifier verifyPurchaseUtil = null;

    /**
     * The verifier is built before the billing manager because the billing manager receives it
     * through setPurchaseVerifier when autoVerifyAble is true.
     */
    public void initSDK() {
        // initialize googlePlayUtil
        // google play billing config
        log("start init purchase");
        verifyPurchaseUtil = PurchaseVerifier.create()
                .setTimeout(15)
                .setListener(this)
                .build(activity);
        googleBillingUtil = BillingManager.getInstance()
                .setLogEnabled(UtilManager.isDebug)
                .setDebugMode(mAutoConsumeEnabled)
                .setPurchaseVerifier(autoVerifyAble ? verifyPurchaseUtil : null)
                .setInAppSkus(inAppSKUS)
                .setSetupListener(this)
                .setQueryListener(this)
                .setStatusListener(this)
                .setPurchaseListener(onPurchaseFinishedListener)
                .setConsumeListener(this)
                .setHistoryListener(this)
                .setPurchasesQueryListener(this)
                .init(activity);
    }

    /**
     * Assigned by initSDK. onFail and onQueryPurchasesAsyncCallback call methods on it, so initSDK
     * must have run before those callbacks fire.
     */
    BillingManager googleBillingUtil=null;


    /**
     * 购买回调
     */
    BillingManager.PurchaseResultListener onPurchaseFinishedListener = new BillingManager.PurchaseResultListener() {
        @Override
        public void onSuccess(int responseCode, final Purchase purchase) {
            try {

                log("[onPurchaseSuccess] 购买成功 sku responseCode: " + responseCode);
                // Runs first, before verification and status reporting, passing the purchase's a()
                // and e() values to BillingManager.
                BillingManager.getInstance().updateDeliveryStatus(purchase.a(),purchase.e());

                // Verification by hand happens only when autoVerifyAble is false. With the default
                // true, BillingManager drives verification, and the result still arrives in
                // onVerifyFinish or onVerifyError.
                if (!autoVerifyAble) {
                    // 手动验证
                    log("[onPurchaseSuccess] sku 手动验证: " + autoVerifyAble);
                    verifyPurchaseUtil.verify(responseCode, purchase, "拓展字段测试----");
                }
                // The list is reset to hold only this purchase so that onConsumeSuccess and
                // onConsumeFail can match this purchase's g() value against the token they
                // receive.
                if (null == inappPurchaseList) {
                    inappPurchaseList = new ArrayList<>();
                }else {
                    inappPurchaseList.clear();
                }
                inappPurchaseList.add(purchase);
                // Sends one success message per SKU in the purchase. For example, SKU
                // "super.noads.0599" with a() returning "ORD1" gives
                // "super.noads.0599#3#success#ORD1".
                List<String> skus = purchase.i();
                // 购买
                for (String itemSKU : skus) {

                    log("[onPurchaseSuccess] purchase sku: " + itemSKU);
                    CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            String orderId = purchase.a();
                            log("[onPurchaseSuccess] purchase orderId: " + purchase.a());
                            // callPayUpdStatusFunc posts to the game thread again, so the script
                            // runs one more game-thread hop after this runnable.
                            PurchaseMng.callPayUpdStatusFunc(itemSKU +"#3#success#"+orderId);
                        }
                    });

                }
            }catch (Exception e){
                // Any exception here is only logged. A success message is lost for each SKU whose
                // runnable had not yet been posted.
                log("[onPurchaseSuccess] 购买错误 sku responseCode: " + responseCode + " msg:"+ e.getMessage());
            }
        }

        @Override
        public void onPending(int responseCode, final Purchase purchase) {
            log("[onPurchaseCanceled] Purchase on Pending，等待用户完成购买 sku:");
            if (!autoVerifyAble) {
                verifyPurchaseUtil.verifyPending(responseCode, purchase);
            }
            // The skuCode comes from currentBuySkuCode, not from the pending purchase itself.
            // errorCode is "ok" and orderId is the purchase's a() value.
            PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentBuySkuCode  +"#1#ok#" +purchase.a());
        }

        @Override
        public void onFail(final int responseCode) {
            log("[onPurchaseFailed] 购买失败 responseCode sku:: " +responseCode );
            // 7: 商品已拥有
            if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                CocosHelper.runOnGameThread(new Runnable() {
                    @Override
                    public void run() {
                        isPurchase = false;
                        log("[onPurchaseFailed] 异步查询内购未消耗的商品  sku:: ");
                        googleBillingUtil.queryPurchases();
                    }
                });

            } else {
                // For example, currentBuySkuCode "super.1000coins.0199" with responseCode 1 sends
                // "super.1000coins.0199#6#1#0".
                PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentBuySkuCode  +"#6#" +responseCode + "#0" );
            }
        }

        @Override
        public void onCancel() {
            log("[onPurchaseCanceled] 取消购买 sku:");
            PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentBuySkuCode  +"#2#cancel#0" );
        }

        @Override
        public void onError(final String s) {
            log("[onPurchaseError] 购买出现异常 sku");
            // The raw error text s becomes the errorCode field. orderId is always "0" here.
            PurchaseMng.callPayUpdStatusFunc(PurchaseMng.getInstance().currentBuySkuCode  +"#8#" +s + "#0" );
        }

    };

    /**
     * 日志打印
     * @param msg
     */
    void log(String msg) {
        Log.i("AcmeGames_PurchaseActivity", msg);
    }

    // --------------------js call java  start  ---------------------

    public static void initPurchase(){
        try {
            // Only prints a message. Billing setup is done by init and initSDK.
            System.out.println("initPurchase");
        }catch (Exception e){
            Log.d("initPurchase err",e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 商品购买
     * @param jsonStr
     */
    public static void payGoods(String jsonStr){
        System.out.println("purchase payProduct jsonStr:"+jsonStr);
        if( jsonStr == null || jsonStr.length() == 0){
            return;
        }
        if( PurchaseMng.getInstance().SKU_NOADS.equals(jsonStr) || jsonStr.indexOf("super.") >= 0){
            // getType and currentBuySkuCode are set before purchase() is called, because the
            // purchase callbacks and the follow-up query read them to label and target the result.
            PurchaseMng.getInstance().getType = GET_TYPE_STORE;
            PurchaseMng.getInstance().currentBuySkuCode = jsonStr;
            PurchaseMng.getInstance().log("[PurchaseMng] start jsonStr payProduct sku："+jsonStr);
            BillingManager.getInstance().purchase( PurchaseMng.getInstance().activity, jsonStr);

        }else {
            PurchaseMng.getInstance().log("[PurchaseMng] jsonStr payProduct error sku："+jsonStr);
        }

    }

    /**
     * check ads
     * @param jsonStr
     */
    public static void checkAdsOrder(String jsonStr){
        // Stores the argument as getType and asks for purchase history. The answer arrives in
        // onPurchaseHistoryResponse, which notifies JS if the no-ads SKU is present.
        PurchaseMng.getInstance().getType = jsonStr;
        PurchaseMng.getInstance().log("[PurchaseMng] checkAdsOrder jsonStr sku："+jsonStr);
        BillingManager.getInstance().queryPurchaseHistory();
    }
    /**
     * 金币兑换消耗
     * @param jsonStr
     */
    public static void consumeOrder(String jsonStr){
        System.out.println("purchase consumeOrder jsonStr:"+jsonStr);
        // Stores the argument as getType and queries unconsumed purchases. If currentBuySkuCode is
        // still empty and the argument is not "STORE", onQueryPurchasesAsyncCallback consumes
        // every returned purchase that has a listed in-app SKU.
        PurchaseMng.getInstance().getType = jsonStr;
        PurchaseMng.getInstance().log("[PurchaseMng] consumeOrder sku："+jsonStr);
        BillingManager.getInstance().queryPurchases();
    }

    // --------------------js call java  end  ---------------------

    // --------------------java call js  start  ---------------------

    /**
     * 通知JS订单状态更新
     * @param jsonStr skuCode#payStatus#errorCode#orderId
     */
    public static void callPayUpdStatusFunc(String jsonStr) {

        // Needs at least four '#'-separated parts. With fewer, arr[3] throws, the outer catch only
        // logs, and JS receives nothing. For example, "a#2#cancel#0" becomes a map with skuCode
        // "a", payStatus "2", errorCode "cancel" and orderId "0". The key order in the JSON
        // follows HashMap iteration.
        try {
            String[] arr = jsonStr.split("#");
            Map paramsMap = new HashMap();
            paramsMap.put("skuCode",arr[0] );
            paramsMap.put("payStatus",arr[1]);
            paramsMap.put("errorCode",arr[2]);
            paramsMap.put("orderId",arr[3]);

            // The Gson JSON is placed inside a single-quoted JS string literal, so the JS function
            // receives it as a string to parse.
            String eval = String.format("window.PayService.callPayUpdStatusFunc('%s');", new Gson().toJson(paramsMap));
            // Evaluation runs on the game thread. Exceptions there are caught by the inner
            // handler, because the outer try has already returned.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(eval);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("sku:",e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("sku:",e.getMessage());
        }
    }

    /**
     * 通知JS订单验证成功
     * @param jsonStr
     */
    public static void callOrderVerifySuccFunc(String jsonStr) {

        // Reads the static instance field directly, so the singleton must already exist. skuCode
        // is currentBuySkuCode, and the argument becomes orderType.
        Map paramsMap = new HashMap();
        paramsMap.put("skuCode",instance.currentBuySkuCode );
        paramsMap.put("orderType",jsonStr);
        String eval = String.format("window.PayService.callOrderVerifySuccFunc('%s');", new Gson().toJson(paramsMap));
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(eval);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sku:",e.getMessage());
                }
            }
        });
    }

    /**
     * 通知JS订单验证失败
     * @param jsonStr
     */
    public static void callOrderVerifyFailFunc(String jsonStr) {

        // Same shape as the success call, but onVerifyError passes the response code as orderType.
        Map paramsMap = new HashMap();
        paramsMap.put("skuCode",instance.currentBuySkuCode );
        paramsMap.put("orderType",jsonStr);
        String eval = String.format("window.PayService.callOrderVerifyFailFunc('%s');", new Gson().toJson(paramsMap));
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(eval);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sku:",e.getMessage());
                }
            }
        });
    }

    /**
     * 通知JS订单消耗成功
     * @param jsonStr
     */
    public static void callOrderConsumeFunc(String jsonStr) {

        // The SKU is inserted as-is between double quotes; no JSON map is built here, unlike the
        // status and verify calls.
        String eval = String.format("window.PayService.callOrderConsumeFunc(\"%s\");",  jsonStr );
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(eval);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sku:",e.getMessage());
                }
            }
        });
    }

    /**
     * 通知JS免广告已购买
     */
    public static void callOrderNoAdsFunc() {
        // String.format with no arguments simply returns the literal script.
        String eval = String.format("window.PayService.callOrderNoAdsFunc();" );
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(eval);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sku:",e.getMessage());
                }
            }
        });
    }

    // --------------------java call js  end  ---------------------


    //--------------------------------google Billing  start----------------------------------------------------------
    private List<Purchase> inappPurchaseList;
    private List<Purchase> subPurchaseList;

    /**
     * Linear search that returns the first purchase whose i() list contains sku. It returns null
     * for a null or empty list or when nothing matches.
     */
    private Purchase hasBuyInApp(String sku, List<Purchase> purchaseList) {
        // 首先尝试从purchaseList中查询购买记录
        if (null != purchaseList && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                for (String s : purchase.i()) {
                    if (sku.equals(s)) {
                        return purchase;
                    }

                }

            }
        }
        // 最后，都没有从列表中查到，返回空

        return null;
    }

    /**
     * 内购setup回调
     */
    @Override
    public void onSetupSuccess() {
        // Only logs. No product query or purchase restore is started from here in the shown code.
        log("[onSetupSuccess] sdk初始化成功 sku");
        // 内购商品初始化完成的回调

    }

    @Override
    public void onSetupFail(final int responseCode) {
        log("[onSetupFail] sdk 初始化失败 responseCode sku ："+ responseCode );
    }

    @Override
    public void onSetupError() {
        log("[onSetupError] sdk初始化error sku");
    }

    /**
     * 内购query回调
     */
    @Override
    public void onQueryFail(final int responseCode, String skuType, final List<ProductInfo> productDetailList) {
        log("[onQueryFail] 查询商品详情失败 jsonStr skuType: "+ skuType +"; responseCode: "+ responseCode );

    }

    @Override
    public void onQueryError() {
        log("[onQueryError] 查询商品详情error");
    }

    @Override
    public void onQuerySuccess(String skuType, final List<ProductInfo> productDetailList) {
        log("[onQuerySuccess] 查询商品详情成功 jsonStr skuType: "+ skuType);
        // Builds one map with skuCode and price per product. Product details are preferred and SKU
        // details used as a fallback, while entries with neither are skipped. A null list sends
        // nothing.
        final List<Map> productParams = new ArrayList<>();
        if (productDetailList != null) {
            try {
                for (ProductInfo productDetail : productDetailList) {
                    Map product = new HashMap();

                    if (null != productDetail.getProductDetails()) {
                        product.put("skuCode", productDetail.getProductDetails().c());
                        product.put("price", productDetail.getProductDetails().b().a());
                        productParams.add(product);
                    } else if (null != productDetail.getSkuDetails()) {
                        product.put("skuCode", productDetail.getSkuDetails().e());
                        product.put("price", productDetail.getSkuDetails().b());
                        productParams.add(product);
                    }
                }
                // Sent only after the whole loop finishes. An exception on any entry skips this
                // call, so JS receives no list at all.
                UtilManager.callProductsFunction(productParams);

            } catch (Exception e) {
                System.out.println("[onQuerySuccess]:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 内购PurchaseHistory回调
     */
    @Override
    public void onPurchaseHistoryResponse(String skuType, final int responseCode, final List<Purchase> listPurchases) {
        log("[onPurchaseHistoryResponse] 从google play server查询历史购买记录 sku responseCode："+ responseCode +"; skuType: "+ skuType);
        // Looks only for SKU_NOADS across all history records and stops at the first match, so
        // callOrderNoAdsFunc runs at most once per response. getType is not consulted.
        if (null != listPurchases && listPurchases.size() > 0) {
            // 当有已购商品才查询已购信息
            log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku ");

            boolean hasAds = false;
            for (Purchase purchase : listPurchases) {
                log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku Purchase:");
                List<String> skus = purchase.i();
                for (String mSku : skus) {
                    log("[onPurchaseHistoryResponse] 开始判断是否购买了去广告订单 sku:" + mSku);
                    if (SKU_NOADS.equals(mSku)) {
                        PurchaseMng.callOrderNoAdsFunc();
                        hasAds = true;
                        break;
                    }
                }
                if (hasAds) {
                    break;
                }
            }
        }
    }


    /**
     * Only logs the result; verifyResults is not read.
     */
    public void onQueryUnConsumeSuccess(int responseCode, List<OrderInfo> verifyResults) {
        log("[purchase onQueryUnConsumeSuccess] 从our server中查询未消耗的商品，成功 sku responseCode："+responseCode );
    }

    public void onQueryUnConsumeFail(int responseCode, String msg) {
        log("[purchase onQueryUnConsumeFail] 从our server中查询未消耗的商品，失败 sku responseCode："+ responseCode + "; msg："+ msg);
    }

    // 补单异步回调
    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> list) {
        log("purchase [onQueryPurchasesAsyncFinish] 异步查询完成 sku "+list );
        // Replaces inappPurchaseList before posting, so later consume callbacks match tokens
        // against these purchases rather than the last bought one.
        inappPurchaseList = list;
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Restore path: no SKU has been chosen through payGoods and the request is not a
                // store purchase. Once payGoods has accepted a SKU, currentBuySkuCode stays
                // non-empty and the targeted branch below runs instead.
                if (currentBuySkuCode.length() == 0 && !PurchaseMng.GET_TYPE_STORE.equals(getInstance().getType)) {
                    log("purchase [onQueryPurchasesAsyncFinish]  开始异步循环重试订单 sku "+String.valueOf(list) );
                    if (null != list && list.size() > 0) {
                        // At most one consume per purchase: the flag stops the SKU loop at the
                        // first SKU found in inAppSKUS. For example, a purchase with SKUs
                        // ["super.2600coins.0499"] gets one consume call with its g() value.
                        for (Purchase purchase : list) {
                            List<String> skus = purchase.i();
                            for (String mSku : skus) {
                                boolean has = false;
                                for (String mInAppSKU : inAppSKUS) {
                                    if (mInAppSKU.equals(mSku)) {
                                        //消耗订单
                                        log("purchase [onQueryPurchasesAsyncFinish]  开始异步循环 消费订单 sku " + mSku);
                                        googleBillingUtil.consume(purchase.g());

                                        has = true;
                                        break;

                                    }
                                }
                                if (has) {
                                    break;
                                }
                            }

                        }
                    }

                } else {
                    // For the no-ads SKU while isPurchase is true, the matching purchase is
                    // consumed and the method returns. Otherwise control falls through to the
                    // general consume below.
                    if (SKU_NOADS.equals(currentBuySkuCode)) {
                        if (isPurchase) {
                            Purchase hasBuyPurchase = hasBuyInApp(currentBuySkuCode, list);
                            if (isPurchase) {
                                if (hasBuyPurchase != null) {
                                    googleBillingUtil.consume(hasBuyPurchase.g());
                                }
                            }else {
                                if (hasBuyPurchase != null) {
                                    googleBillingUtil.consume(hasBuyPurchase.g());
                                }
                            }
                            return;
                        }
                    }
                    //消耗订单
                    log("purchase [onQueryPurchasesAsyncFinish]  订单失败开始异步循环重试订单 sku " + currentBuySkuCode);

                    // Consumes only the purchase holding currentBuySkuCode, if the query returned
                    // one. Other unconsumed purchases in the list are left alone.
                    Purchase hasBuyPurchase = hasBuyInApp(currentBuySkuCode, list);
                    if (isPurchase) {
                        if (hasBuyPurchase != null) {
                            googleBillingUtil.consume(hasBuyPurchase.g());
                        }
                    }else {
                        if (hasBuyPurchase != null) {
                            googleBillingUtil.consume(hasBuyPurchase.g());
                        }
                    }
                }

            }
        });
    }


    /**
     * 内购verify回调
     */
    @Override
    public void onVerifyFinish(OrderInfo verifyResult) {
        log("[onVerifyFinish] 订单验证完成 sku: " + verifyResult.getProductId());
        // Only state 0 notifies JS, passing the purchase type as orderType. States -1 and 2 and
        // all other values are only logged.
        if (verifyResult.getPurchaseState() == -1) {
            log("[onVerifyFinish] 还未验证 sku");
        } else if (verifyResult.getPurchaseState() == 0) {
            //订单有效
            PurchaseMng.callOrderVerifySuccFunc( ""+verifyResult.getPurchaseType());
            log("[onVerifyFinish] 订单有效 sku");
        } else if (verifyResult.getPurchaseState() == 2) {
            //超时时伪验证
            log("[onVerifyFinish] 超时时伪验证 sku");
        } else {
            //订单异常
            log("[onVerifyFinish] 订单无效 sku");
        }
    }

    @Override
    public void onVerifyError(final int responseCode, OrderInfo verifyResult) {
        log("[onVerifyError] 订单验证出错 sku: " + new Gson().toJson(verifyResult).toString() + "; responseCode: "+ responseCode );
        // The response code is sent as the orderType string, for example 6 becomes "6".
        PurchaseMng.callOrderVerifyFailFunc( responseCode + "");
    }

    /**
     * 内购消耗品回调
     */
    @Override
    public void onConsumeSuccess(String purchaseToken) {
        log("purchase [ onConsumeSuccess] inapp消耗成功 sku purchaseToken： "+purchaseToken );
        // Looks up the consumed token in inappPurchaseList. If that list no longer holds the
        // purchase, JS is not told about the consume.
        if (null != inappPurchaseList && inappPurchaseList.size() > 0) {
            for (Purchase purchase : inappPurchaseList) {
                if (purchase.g().equals(purchaseToken)) {
                    List<String> skus = purchase.i();
                    for (String sku : skus) {
                        log("purchase [onConsumeSuccess] inapp  start sku： "+sku );
                        if (SKU_NOADS.equals(sku)) {
                            log("purchase [onConsumeSuccess] inapp 去广告购买 成功 sku purchaseToken： "+purchaseToken );
                            // Both branches send the same call with the SKU. They differ only in
                            // the log line.
                            PurchaseMng.callOrderConsumeFunc(sku);
                        } else {
                            log("purchase [onConsumeSuccess] inapp 金币兑换 成功 sku purchaseToken： "+purchaseToken );
                            PurchaseMng.callOrderConsumeFunc(sku);
                        }
                        // 只处理第一个sku
                        break;

                    }

                }
            }
        }
    }

    @Override
    public void onConsumeFail(final int responseCode, String purchaseToken) {
        log("purchase [onConsumeFail] inapp消耗失败 sku responseCode："+ responseCode + "; purchaseToken："+ purchaseToken);
        // Only logs, and only for SKUs containing "coin". JS gets no failure notice for a failed
        // consume.
        if (null != inappPurchaseList && inappPurchaseList.size() > 0) {
            for (Purchase purchase : inappPurchaseList) {
                if (purchase.g().equals(purchaseToken)) {
                    List<String> skus = purchase.i();
                    for (String mSku : skus) {
                        if (mSku.indexOf("coin") >= 0) {
                            log("[onConsumeFail] inapp 金币兑换 失败 sku purchaseToken： "+purchaseToken );
                            break;
                        }
                    }

                }
            }
        }
    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        // Only logs. No message is sent to JS for a repeated consume.
        log("purchase [onRepeatConsume] 该purchase已被消耗或未购买过;sku  purchaseToken："+ purchaseToken );
    }

}
