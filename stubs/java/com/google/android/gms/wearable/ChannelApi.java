// Stand-in for Play services' wearable ChannelApi (Play services wearable/base are not served here).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface ChannelApi {
    PendingResult<OpenChannelResult> openChannel(GoogleApiClient client, String nodeId, String path);

    interface OpenChannelResult extends Result {
        Channel getChannel();
    }
}
