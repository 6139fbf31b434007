package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's BillingFlowParams (Play Billing is not served here): the
 * products (with the chosen offer) a billing flow is for.
 */
public class BillingFlowParams {

    final List<ProductDetailsParams> mProductDetailsParamsList;

    private BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {
        mProductDetailsParamsList = productDetailsParamsList;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<ProductDetailsParams> mProductDetailsParamsList;

        private Builder() {
        }

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            mProductDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mProductDetailsParamsList);
        }
    }

    public static class ProductDetailsParams {

        final ProductDetails mProductDetails;
        final String mOfferToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            mProductDetails = productDetails;
            mOfferToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {

            private ProductDetails mProductDetails;
            private String mOfferToken;

            private Builder() {
            }

            public Builder setProductDetails(ProductDetails productDetails) {
                mProductDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                mOfferToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(mProductDetails, mOfferToken);
            }
        }
    }
}
