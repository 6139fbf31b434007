package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's QueryProductDetailsParams (no Play Store here):
 * the products whose details are asked for.
 */
public class QueryProductDetailsParams {

    final List<Product> mProductList;

    private QueryProductDetailsParams(List<Product> productList) {
        mProductList = productList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<Product> mProductList;

        private Builder() {
        }

        public Builder setProductList(List<Product> productList) {
            mProductList = productList;
            return this;
        }

        /**
         * An empty list is accepted here, while Play Billing's build rejects it.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mProductList);
        }
    }

    public static class Product {

        final String mProductId;

        private Product(String productId) {
            mProductId = productId;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private String mProductId;

            private Builder() {
            }

            public Builder setProductId(String productId) {
                mProductId = productId;
                return this;
            }

            /** The type is not used: the BillingClient stand-in offers every product as a subscription. */
            public Builder setProductType(String productType) {
                return this;
            }

            /**
             * A missing ID or type is accepted here, unlike Play Billing, which requires both.
             */
            public Product build() {
                return new Product(mProductId);
            }
        }
    }
}
