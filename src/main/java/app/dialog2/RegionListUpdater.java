/*
 * Puts the user's own region near the top of a region list, on the UI thread. Codes without an
 * entry in FlagLanguageAdapter.localizedNames change nothing. For CN, KR, IN, TH, VN, TR, SA and
 * BR the name comes from string resources instead: any existing copy is removed, the name is
 * inserted at index 1 and row 1 is selected in the list builder. Any other code inserts its
 * localized name at index 1, with no removal and no selection.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;

import common.customview.CustomAlertBuilderList;

import java.util.ArrayList;
import java.util.HashMap;

import live.alohanow.R;

import app.social.ui.FlagLanguageAdapter;

public final class RegionListUpdater implements Runnable {

    public final String regionCode;
    public final Activity activity;
    public final CustomAlertBuilderList listBuilder;
    public final String selectedRegion;
    public final ArrayList regions;

    public RegionListUpdater(Activity activity, CustomAlertBuilderList listBuilder, String regionCode, String selectedRegion, ArrayList regions) {
        this.regionCode = regionCode;
        this.activity = activity;
        this.regions = regions;
        this.selectedRegion = selectedRegion;
        this.listBuilder = listBuilder;
    }

    @Override
    public final void run() {
        Context context = this.activity;
        try {
            String localizedName = FlagLanguageAdapter.localizedNames.get(regionCode);
            if (localizedName != null) {
                // The map below has exactly these eight keys, so regionName is never null on this
                // path.
                if (regionCode.equals("CN") || regionCode.equals("KR") || regionCode.equals("IN") || regionCode.equals("TH") || regionCode.equals("VN") || regionCode.equals("TR") || regionCode.equals("SA") || regionCode.equals("BR")) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("CN", context.getString(R.string.region_CN));
                    hashMap.put("KR", context.getString(R.string.region_KR));
                    hashMap.put("IN", context.getString(R.string.region_IN));
                    hashMap.put("TH", context.getString(R.string.region_TH));
                    hashMap.put("VN", context.getString(R.string.region_VN));
                    hashMap.put("TR", context.getString(R.string.region_TR));
                    hashMap.put("SA", context.getString(R.string.region_SA));
                    hashMap.put("BR", context.getString(R.string.region_Brazil));
                    String regionName = (String) hashMap.get(regionCode);
                    ArrayList arrayList = this.regions;
                    int size = arrayList.size();
                    int index = 0;
                    // Linear search for the first entry equal to regionName, ending at -1 when
                    // none matches. Example: [A, B, Korea] with Korea finds index 2 and removes
                    // it, and inserting at 1 then gives [A, Korea, B].
                    while (true) {
                        if (index >= size) {
                            index = -1;
                            break;
                        } else if (((String) arrayList.get(index)).equals(regionName)) {
                            break;
                        } else {
                            index++;
                        }
                    }
                    if (index != -1) {
                        arrayList.remove(index);
                    }
                    // Inserting at 1 needs at least one element left in the list; otherwise an
                    // IndexOutOfBoundsException is thrown and caught below, leaving the selection
                    // unchanged.
                    arrayList.add(1, regionName);
                    this.selectedRegion.equals(regionName);
                    this.listBuilder.setSelectedPosition(1);
                    return;
                }
                this.regions.add(1, localizedName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
