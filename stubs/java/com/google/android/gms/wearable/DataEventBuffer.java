// Stand-in for Play services' wearable DataEventBuffer (Play services wearable/base are not served here): none is ever handed out.
package com.google.android.gms.wearable;

public class DataEventBuffer {
    private DataEventBuffer() {}
}
