package billing;

import java.io.Serializable;

/**
 * Fields are package-private so PurchaseVerifier fills them directly; listeners read them through
 * the getters.
 */
public class OrderInfo implements Serializable {
    int purchaseType;
    long purchaseTime;
    /**
     * -1 means no verified state yet; PurchaseVerifier only replaces it while it is still -1.
     */
    int purchaseState = -1;
    int consumptionState = 0;
    boolean autoRenewing;
    int billingResponse;
    int responseState;
    long lastCheckTime;
    String localTime;
    String expandInfo = "";
    String productType;
    String productId;
    String orderId;
    String packageName;
    String purchaseToken;
    String requestToken;
    String price;
    long priceAmountMicros;
    String priceCurrencyCode;
    long startTimeMillis;
    long expiryTimeMillis;
    long serverTimeMillis;

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getPurchaseType() {return purchaseType;}

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

}
