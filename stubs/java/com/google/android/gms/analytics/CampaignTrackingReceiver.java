// Stand-in for Google Analytics' CampaignTrackingReceiver (Play services analytics is not served
// here): the referrer broadcast is received and nothing is recorded.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
