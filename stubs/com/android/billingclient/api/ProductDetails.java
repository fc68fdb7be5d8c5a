package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's product details. The obfuscated letters: a() and c() product id,
 * f() description, b() the one-time offer.
 */
public class ProductDetails {
    private final String productId;
    private final String productType;
    final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String productType, String formattedPrice, long priceAmountMicros,
                   String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        this.offer = new OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros, priceCurrencyCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String a() {
        return productId;
    }

    public String c() {
        return productId;
    }

    public String f() {
        return productId;
    }

    public OneTimePurchaseOfferDetails b() {
        return getOneTimePurchaseOfferDetails();
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return "inapp".equals(productType) ? offer : null;
    }

    /**
     * A subscription has one offer with one pricing phase at its price.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        // Each call builds one offer with one phase at the stocked price, with no free trial,
        // billing period or recurrence mode, which Play Billing's phases carry.
        return "subs".equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails(new PricingPhase(offer))) : null;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String a() {
            return formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static class PricingPhase extends OneTimePurchaseOfferDetails {
        PricingPhase(OneTimePurchaseOfferDetails price) {
            super(price.formattedPrice, price.priceAmountMicros, price.priceCurrencyCode);
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(List<PricingPhase> phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static class SubscriptionOfferDetails {
        private final PricingPhase phase;

        SubscriptionOfferDetails(PricingPhase phase) {
            this.phase = phase;
        }

        /**
         * Every offer token is the fixed string "offer", where Play Billing gives each offer its
         * own token.
         */
        public String getOfferToken() {
            return "offer";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(Collections.singletonList(phase));
        }
    }
}
