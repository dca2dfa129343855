// Stand-in for Play services' wearable Channel (Play services wearable/base are not served here): none is ever handed out.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface Channel {
    PendingResult<Status> sendFile(GoogleApiClient client, Uri uri);

    PendingResult<Status> close(GoogleApiClient client);
}
