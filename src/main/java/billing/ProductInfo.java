/*
 * Holds display and price data for one product, filled from either a ProductDetails or a
 * SkuDetails object. Whichever setter runs last decides the copied fields, and each setter keeps
 * its source object for later retrieval through the matching getter. The other getter keeps
 * whatever object it held before. Only setProductDetails writes the resulting prices to the log.
 */
package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import common.Logger;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ProductInfo implements Serializable {
    private ProductDetails productDetails;

    private SkuDetails skuDetails;

    private String productType;

    private String productId;

    private String title;

    private String description;

    private String formattedPrice;

    private long priceAmountMicros;

    private String priceCurrencyCode;

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setProductDetails(ProductDetails p) {

        title = p.c();
        productType = p.getProductType();
        description = p.f();
        productId = p.a();

        // Price fields are filled only for the "inapp" and "subs" types; for any other product
        // type they keep whatever values they held before this call.
        if(productType.equals("inapp")) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails =  p.getOneTimePurchaseOfferDetails();
            formattedPrice = offerDetails.getFormattedPrice();
            priceAmountMicros = offerDetails.getPriceAmountMicros();
            priceCurrencyCode = offerDetails.getPriceCurrencyCode();
            Logger.log("GoogleDetails", "setProductDetails formattedPrice:"+ formattedPrice + " priceAmountMicros:"+ priceAmountMicros + " priceCurrencyCode:"+ priceCurrencyCode);
        }else if (productType.equals("subs")) {
            // An empty offer list, or offers with no pricing phases, leave the previous price
            // values in place while the log still reports the list size.
            List offerDetailsList = p.getSubscriptionOfferDetails();
            Logger.log("GoogleDetails", "subscriptionOfferDetailsList size:"+ offerDetailsList.size());
            for (Iterator iter1 = offerDetailsList.iterator(); iter1.hasNext(); ) {
                ProductDetails.SubscriptionOfferDetails offerDetails =
                        (ProductDetails.SubscriptionOfferDetails) iter1.next();

                // Every pricing phase of every offer overwrites the same three price fields in
                // turn, so the stored price is that of the last phase of the last offer; with two
                // offers of three phases each, the sixth phase's values remain.
                for (Iterator iter2 = offerDetails.getPricingPhases().getPricingPhaseList().iterator(); iter2.hasNext(); ) {
                    ProductDetails.PricingPhase di =
                            (ProductDetails.PricingPhase) iter2.next();
                    formattedPrice = di.getFormattedPrice();
                    priceAmountMicros = di.getPriceAmountMicros();
                    priceCurrencyCode = di.getPriceCurrencyCode();
                    Logger.log("GoogleDetails", "setProductDetails formattedPrice:"+ formattedPrice + " priceAmountMicros:"+ priceAmountMicros + " priceCurrencyCode:"+ priceCurrencyCode);
                }
            }
        }

        this.productDetails = p;
    }

    /**
     * Copies identity and price fields from the SkuDetails in one step, with no branch on the
     * product type, and keeps the object for getSkuDetails.
     */
    public void setSkuDetails(SkuDetails p) {
        title = p.e();
        productType = p.g();
        description = p.f();
        productId = p.a();
        formattedPrice = p.b();
        priceCurrencyCode = p.d();
        priceAmountMicros = p.c();
        this.skuDetails = p;
    }
}
