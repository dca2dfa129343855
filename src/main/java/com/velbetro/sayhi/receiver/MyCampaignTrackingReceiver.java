/*
 * Handles the install referrer broadcast. It first forwards the intent to the Google Analytics
 * CampaignTrackingReceiver. Then, if CampaignStore says the campaign should be tracked, it parses
 * the referrer extra as an &-separated, URL-encoded query and saves the utm_source value. Any
 * exception in these steps is caught and printed.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.velbetro.sayhi.CampaignStore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MyCampaignTrackingReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            new CampaignTrackingReceiver().onReceive(context, intent);
            if (CampaignStore.shouldTrackCampaign(context)){
                final Bundle bundle = intent.getExtras();
                if(bundle != null){
                    String referrer = bundle.getString("referrer");
                    final HashMap<String, String> parsedParams = new LinkedHashMap<String, String>();
                    // Pairs without '=' are skipped, and only the first '=' splits a pair: 'a=b=c'
                    // gives name a and value 'b=c', and 'utm_source=my%20app' gives 'my app'. A
                    // repeated name overwrites the earlier value.
                    for (String nameValuePair : referrer.split("&")) {
                        int indexOfEquals = nameValuePair.indexOf("=");
                        if (indexOfEquals < 0) continue;
                        String name = nameValuePair.substring(0, indexOfEquals);
                        String value = nameValuePair.substring(indexOfEquals + 1);

                        name = URLDecoder.decode(name, "UTF-8");
                        value = URLDecoder.decode(value, "UTF-8");

                        parsedParams.put(name, value);
                    }
                    final String sourceName = parsedParams.get("utm_source");

                    // An absent or empty utm_source leaves the stored campaign untouched.
                    if(sourceName != null && sourceName.length()>0)
                        CampaignStore.saveCampaignSource(context, sourceName);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
