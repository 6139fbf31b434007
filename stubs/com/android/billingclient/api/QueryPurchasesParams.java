package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's QueryPurchasesParams (no Play Store here): the
 * product type whose purchases are asked for.
 */
public class QueryPurchasesParams {

    final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private String mProductType;

        private Builder() {
        }

        public Builder setProductType(String productType) {
            mProductType = productType;
            return this;
        }

        /**
         * A missing type is accepted here, while Play Billing's build rejects it.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(mProductType);
        }
    }
}
