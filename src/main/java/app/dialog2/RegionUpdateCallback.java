package app.dialog2;

import android.app.Activity;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;

import live.alohanow.MainActivity;

import callback.UpdateCallback;

/**
 * Receives the region lookup result, possibly off the UI thread. Only code 0 changes the list, and
 * that change goes through runOnUiThread. Every other code is ignored.
 */
final class RegionUpdateCallback implements UpdateCallback {

    final Activity activity;
    final String regionCode;
    final ArrayList regions;
    final String selectedRegion;
    final CustomAlertBuilderList listBuilder;

    RegionUpdateCallback(MainActivity mainActivity, CustomAlertBuilderList customAlertBuilderList, String str, String str2, ArrayList arrayList) {
        activity = mainActivity;
        regionCode = str;
        regions = arrayList;
        selectedRegion = str2;
        listBuilder = customAlertBuilderList;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        if (code == 0) {
            Activity activity2 = activity;
            String str = regionCode;
            ArrayList arrayList = regions;
            String str2 = selectedRegion;
            CustomAlertBuilderList customAlertBuilderList = listBuilder;
            activity2.runOnUiThread(new RegionListUpdater(activity2, customAlertBuilderList, str, str2, arrayList));
        }
    }
}
