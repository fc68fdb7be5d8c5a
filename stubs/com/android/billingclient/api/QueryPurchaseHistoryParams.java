package com.android.billingclient.api;

/** Stand-in for Play Billing's parameters: the product type. */
public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        /**
         * build() accepts a null type, which Play Billing rejects.
         */
        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}
