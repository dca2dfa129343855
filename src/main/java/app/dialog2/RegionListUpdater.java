package app.dialog2;

import android.app.Activity;
import android.content.Context;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;
import java.util.HashMap;

import live.alohanow.R;

import app.social.ui.FlagLanguageAdapter;

/**
 * Runs on the UI thread after a region lookup succeeds. It places the region for regionCode at
 * position 1, just under row 0.
 */
public final class RegionListUpdater implements Runnable {

    public final String regionCode;
    public final Activity activity;
    public final CustomAlertBuilderList listBuilder;
    public final String selectedRegion;
    public final ArrayList regions;

    public RegionListUpdater(Activity activity2, CustomAlertBuilderList customAlertBuilderList, String regionCode2, String selectedRegion, ArrayList regions) {
        this.regionCode = regionCode2;
        this.activity = activity2;
        this.regions = regions;
        this.selectedRegion = selectedRegion;
        this.listBuilder = customAlertBuilderList;
    }

    @Override
    public final void run() {
        String regionCode2 = this.regionCode;
        Context context = this.activity;
        String selectedRegion2 = this.selectedRegion;
        CustomAlertBuilderList customAlertBuilderList = this.listBuilder;
        try {
            String str = FlagLanguageAdapter.localizedNames.get(regionCode2);
            // Codes with no localized name leave the list unchanged.
            if (str != null) {
                // These eight codes use the app's own string resources instead of localizedNames.
                // The existing entry is moved rather than duplicated, and row 1 is preselected.
                if (regionCode2.equals("CN") || regionCode2.equals("KR") || regionCode2.equals("IN") || regionCode2.equals("TH") || regionCode2.equals("VN") || regionCode2.equals("TR") || regionCode2.equals("SA") || regionCode2.equals("BR")) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("CN", context.getString(R.string.region_CN));
                    hashMap.put("KR", context.getString(R.string.region_KR));
                    hashMap.put("IN", context.getString(R.string.region_IN));
                    hashMap.put("TH", context.getString(R.string.region_TH));
                    hashMap.put("VN", context.getString(R.string.region_VN));
                    hashMap.put("TR", context.getString(R.string.region_TR));
                    hashMap.put("SA", context.getString(R.string.region_SA));
                    hashMap.put("BR", context.getString(R.string.region_Brazil));
                    String str2 = (String) hashMap.get(regionCode2);
                    ArrayList arrayList = this.regions;
                    int size = arrayList.size();
                    int index = 0;
                    // Linear search for the first equal entry. index becomes -1 when none matches.
                    while (true) {
                        if (index >= size) {
                            index = -1;
                            break;
                        } else if (((String) arrayList.get(index)).equals(str2)) {
                            break;
                        } else {
                            index++;
                        }
                    }
                    if (index != -1) {
                        arrayList.remove(index);
                    }
                    // Needs at least one entry before it. On an empty list add(1, …) throws, and
                    // the catch below ends the update.
                    arrayList.add(1, str2);
                    selectedRegion2.equals(str2);
                    customAlertBuilderList.setSelectedPosition(1);
                    return;
                }
                // Other codes insert the localized name without a duplicate check and leave the
                // selection as it was.
                this.regions.add(1, str);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed update never propagates out of
            // run().
            e.printStackTrace();
        }
    }
}
