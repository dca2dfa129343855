// Stand-in for Play services' wearable Node (Play services wearable/base are not served here): none is ever handed out.
package com.google.android.gms.wearable;

public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
