// Stand-in for Play Billing's QueryProductDetailsParams (Play Billing is not served here): holds the products asked for.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds with no checks, so an unset product list, mixed product types or a Product without id or
 * type all pass, where the library's builders throw IllegalArgumentException.
 */
public final class QueryProductDetailsParams {
    private List<Product> productList;

    private QueryProductDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<Product> productList;

        private Builder() {}

        public Builder setProductList(List<Product> productList) { this.productList = new ArrayList<>(productList); return this; }

        public QueryProductDetailsParams build() {
            QueryProductDetailsParams p = new QueryProductDetailsParams();
            p.productList = productList;
            return p;
        }
    }

    public static final class Product {
        private String productId;
        private String productType;

        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private String productId;
            private String productType;

            private Builder() {}

            public Builder setProductId(String productId) { this.productId = productId; return this; }

            public Builder setProductType(String productType) { this.productType = productType; return this; }

            public Product build() {
                Product p = new Product();
                p.productId = productId;
                p.productType = productType;
                return p;
            }
        }
    }
}
