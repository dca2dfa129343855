/*
 * Waits for a region update and, only when it reports code 0, posts a RegionListUpdater built from
 * the same activity, list builder, region code, selection and list onto the activity's UI thread;
 * other codes and the result object are ignored.
 */
package app.dialog2;

import android.app.Activity;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;

import live.alohanow.MainActivity;

import callback.UpdateCallback;

final class RegionUpdateCallback implements UpdateCallback {

    final Activity activity;
    final String regionCode;
    final ArrayList regions;
    final String selectedRegion;
    final CustomAlertBuilderList listBuilder;

    RegionUpdateCallback(MainActivity mainActivity, CustomAlertBuilderList listBuilder, String regionCode, String selectedRegion, ArrayList regions) {
        activity = mainActivity;
        this.regionCode = regionCode;
        this.regions = regions;
        this.selectedRegion = selectedRegion;
        this.listBuilder = listBuilder;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        if (code == 0) {
            activity.runOnUiThread(new RegionListUpdater(activity, listBuilder, regionCode, selectedRegion, regions));
        }
    }
}
