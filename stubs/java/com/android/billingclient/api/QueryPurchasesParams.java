// Stand-in for Play Billing's QueryPurchasesParams (Play Billing is not served here): holds a product type.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private String productType;

    private QueryPurchasesParams() {}

    public String getProductType() { return productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String productType;

        private Builder() {}

        public Builder setProductType(String productType) { this.productType = productType; return this; }

        public QueryPurchasesParams build() {
            QueryPurchasesParams p = new QueryPurchasesParams();
            p.productType = productType;
            return p;
        }
    }
}
