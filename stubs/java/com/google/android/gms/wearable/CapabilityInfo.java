// Stand-in for Play services' wearable CapabilityInfo (Play services wearable/base are not served here).
package com.google.android.gms.wearable;

import java.util.Set;

public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
