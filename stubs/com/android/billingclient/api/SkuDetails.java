package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's v4 sku details, made from the same stocked product. The obfuscated
 * letters: a() and e() sku, b() formatted price, c() price in micros, d() currency, f()
 * description, g() type.
 */
public class SkuDetails {
    private final ProductDetails product;
    private final ProductDetails.OneTimePurchaseOfferDetails price;

    SkuDetails(ProductDetails product) {
        this.product = product;
        this.price = product.offer;
    }

    public String getSku() {
        return product.getProductId();
    }

    public String getType() {
        return product.getProductType();
    }

    public String a() {
        return getSku();
    }

    public String b() {
        return price.getFormattedPrice();
    }

    public long c() {
        return price.getPriceAmountMicros();
    }

    public String d() {
        return price.getPriceCurrencyCode();
    }

    public String e() {
        return getSku();
    }

    public String f() {
        return getSku();
    }

    public String g() {
        return getType();
    }
}
