// Stand-in for Play Billing's BillingFlowParams (Play Billing is not served here): holds what a purchase flow is for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingFlowParams {
    private List<ProductDetailsParams> productDetailsParamsList;
    private SkuDetails skuDetails;

    private BillingFlowParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private SkuDetails skuDetails;

        private Builder() {}

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { this.productDetailsParamsList = new ArrayList<>(list); return this; }

        public Builder setSkuDetails(SkuDetails skuDetails) { this.skuDetails = skuDetails; return this; }

        /**
         * Builds with neither product details nor SKU details set, whereas Play Billing's build
         * throws when no product is given.
         */
        public BillingFlowParams build() {
            BillingFlowParams p = new BillingFlowParams();
            p.productDetailsParamsList = productDetailsParamsList;
            p.skuDetails = skuDetails;
            return p;
        }
    }

    public static final class ProductDetailsParams {
        private ProductDetails productDetails;
        private String offerToken;

        private ProductDetailsParams() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            private Builder() {}

            public Builder setProductDetails(ProductDetails productDetails) { this.productDetails = productDetails; return this; }

            public Builder setOfferToken(String offerToken) { this.offerToken = offerToken; return this; }

            /**
             * Accepts a null product, whereas Play Billing's build requires the product details.
             */
            public ProductDetailsParams build() {
                ProductDetailsParams p = new ProductDetailsParams();
                p.productDetails = productDetails;
                p.offerToken = offerToken;
                return p;
            }
        }
    }
}
