// Stand-in for Play services' wearable MessageEvent (Play services wearable/base are not served here): only a test hands one in.
package com.google.android.gms.wearable;

public interface MessageEvent {
    String getPath();

    String getSourceNodeId();

    byte[] getData();
}
