// Stand-in for Google Mobile Ads' AdRequest (Play services ads are not served here): carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {}

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
