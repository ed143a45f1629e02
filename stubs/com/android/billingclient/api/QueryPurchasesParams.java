// Stand-in for Play Billing, which is not served here: only the members that GoogleBilling calls.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    // The stand-in's store holds in-app purchases only, so the type is not kept.
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
