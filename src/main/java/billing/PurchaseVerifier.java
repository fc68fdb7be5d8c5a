package billing;

import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * Hands a Play purchase, with the details of its product, to PurchaseVerifier2 for server-side
 * verification.
 */
public class PurchaseVerifier {

    private PurchaseVerifier() {
    }

    public static Builder create() {
        return new Builder();
    }

    public void verifyPurchase(int purchaseCode, Purchase purchase) {
        verify(purchaseCode, purchase, null);
    }

    public void verifyPending(int purchaseCode, Purchase purchase) {
        verify(purchaseCode, purchase, null);
    }

    public void verify(int purchaseCode, Purchase purchase, String expandInfo) {
        BillingManager billing = BillingManager.getInstance();
        String productId = purchase.getProducts().get(0);
        String price = null;
        long priceAmountMicros = 0;
        String priceCurrencyCode = null;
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
        PurchaseVerifier2.getInstance().verifyPurchase(purchaseCode, billing.getSkuType(productId), productId, price,
                priceAmountMicros, priceCurrencyCode, purchase.getOrderId(), purchase.getPurchaseToken(),
                purchase.getPurchaseTime(), expandInfo);
    }

    public static class Builder {
        private PurchaseVerifier2.VerifyListener listener;

        /**
         * The longest a verification may keep polling the server, in seconds.
         */
        public Builder setTimeout(int seconds) {
            SdkConfig.setMaxVerifyTime(seconds);
            return this;
        }

        public Builder setListener(PurchaseVerifier2.VerifyListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseVerifier build(Context context) {
            PurchaseVerifier2.getInstance().init(context);
            PurchaseVerifier2.getInstance().setListener(listener);
            return new PurchaseVerifier();
        }
    }
}
