// Stand-in for Play Billing's SkuDetailsParams (Play Billing is not served here): holds SKU ids and a type.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds with no checks, so an unset SKU list or type stays null here, where the library's build()
 * throws IllegalArgumentException.
 */
public final class SkuDetailsParams {
    private List<String> skusList;
    private String skuType;

    private SkuDetailsParams() {}

    public List<String> getSkusList() { return skusList; }

    public String getSkuType() { return skuType; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<String> skusList;
        private String skuType;

        private Builder() {}

        public Builder setSkusList(List<String> skusList) { this.skusList = new ArrayList<>(skusList); return this; }

        public Builder setType(String type) { this.skuType = type; return this; }

        public SkuDetailsParams build() {
            SkuDetailsParams p = new SkuDetailsParams();
            p.skusList = skusList;
            p.skuType = skuType;
            return p;
        }
    }
}
