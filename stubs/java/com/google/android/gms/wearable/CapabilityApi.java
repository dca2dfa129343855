// Stand-in for Play services' wearable CapabilityApi (Play services wearable/base are not served here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.util.Map;

/**
 * Declares three calls, without the library's FILTER_ALL or FILTER_REACHABLE constants or listener
 * methods.
 */
public interface CapabilityApi {
    PendingResult<GetCapabilityResult> getCapability(GoogleApiClient client, String capability, int nodeFilter);

    PendingResult<GetAllCapabilitiesResult> getAllCapabilities(GoogleApiClient client, int nodeFilter);

    PendingResult<AddLocalCapabilityResult> addLocalCapability(GoogleApiClient client, String capability);

    interface GetCapabilityResult extends Result {
        CapabilityInfo getCapability();
    }

    interface GetAllCapabilitiesResult extends Result {
        Map<String, CapabilityInfo> getAllCapabilities();
    }

    interface AddLocalCapabilityResult extends Result {
    }
}
