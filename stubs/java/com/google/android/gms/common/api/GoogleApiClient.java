// Stand-in for Play services' GoogleApiClient (Play services wearable/base are not served here): it never connects, so disconnect() has nothing to end; connect() reports the
// connection failed (SERVICE_MISSING) on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares only connect and disconnect, while the library's class also has isConnected and many
 * more.
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {}

        public Builder addApi(Api<?> api) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) { return this; }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Needs no API here, unlike the library's build(), which throws IllegalArgumentException
         * without addApi, and the connection callbacks are dropped.
         */
        public GoogleApiClient build() {
            final List<OnConnectionFailedListener> listeners = new ArrayList<>(failedListeners);
            return new GoogleApiClient() {
                @Override
                public void connect() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        for (OnConnectionFailedListener l : listeners) {
                            l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                        }
                    });
                }

                @Override
                public void disconnect() {}
            };
        }
    }
}
