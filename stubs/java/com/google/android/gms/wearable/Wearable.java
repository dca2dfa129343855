// Stand-in for Play services' Wearable (Play services wearable/base are not served here): there is no watch. Every call answers, on the main
// thread, with a failed result (API_NOT_CONNECTED) that holds no node, capability or channel.
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Map;

/**
 * Offers only API, CapabilityApi, MessageApi and ChannelApi, without the library's NodeApi,
 * DataApi or client getters such as getMessageClient, and types API as Api<Object>, not
 * Api<WearableOptions>.
 */
public class Wearable {
    public static final Api<Object> API = new Api<>("Wearable.API");

    private Wearable() {}

    private static final class NoWatch implements CapabilityApi.GetCapabilityResult,
            CapabilityApi.GetAllCapabilitiesResult, CapabilityApi.AddLocalCapabilityResult,
            MessageApi.SendMessageResult, ChannelApi.OpenChannelResult {
        @Override
        public Status getStatus() { return new Status(CommonStatusCodes.API_NOT_CONNECTED); }

        @Override
        public CapabilityInfo getCapability() { return null; }

        @Override
        public Map<String, CapabilityInfo> getAllCapabilities() { return Collections.emptyMap(); }

        @Override
        public Channel getChannel() { return null; }
    }

    private static <R extends Result> PendingResult<R> failed(final R result) {
        return new PendingResult<R>() {
            @Override
            public void setResultCallback(final ResultCallback<? super R> callback) {
                // Each call posts the result again, while the library's PendingResult lets a
                // result be consumed once and throws IllegalStateException on a second callback.
                new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
            }
        };
    }

    public static final CapabilityApi CapabilityApi = new CapabilityApi() {
        @Override
        public PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter) {
            return failed(new NoWatch());
        }

        @Override
        public PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int nodeFilter) {
            return failed(new NoWatch());
        }

        @Override
        public PendingResult<AddLocalCapabilityResult> addLocalCapability(GoogleApiClient client, String capability) {
            return failed(new NoWatch());
        }
    };

    public static final MessageApi MessageApi = (client, nodeId, path, data) -> failed(new NoWatch());

    public static final ChannelApi ChannelApi = (client, nodeId, path) -> failed(new NoWatch());
}
