// Stand-in for Play services' WearableListenerService (Play services wearable/base are not served here): no watch event ever arrives by itself;
// a test delivers one by calling the callbacks.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {}

    public void onMessageReceived(MessageEvent messageEvent) {}

    public void onPeerConnected(Node peer) {}

    public void onPeerDisconnected(Node peer) {}

    public void onConnectedNodes(List<Node> connectedNodes) {}

    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
