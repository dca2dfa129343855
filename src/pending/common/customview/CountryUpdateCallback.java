/*
 * Adapts UpdateCallback results to one of three handlers chosen by the index set at construction.
 * The status int and payload pass through unchanged alongside the stored target.
 */
package common.customview;

import androidx.lifecycle.MutableLiveData;

import callback.UpdateCallback;

/**
 * The target depends on the index: a CountryListDialog for 0, a MutableLiveData for 1, and a
 * ChatroomManageDialog for any other value.
 */
public final class CountryUpdateCallback implements UpdateCallback {
    public final int index;

    public final Object target;

    public CountryUpdateCallback(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        int i2 = this.index;
        Object obj2 = this.target;
        switch (i2) {
            case 0:
                RoomSearchDialog.CountryListDialog.onCountrySelected((RoomSearchDialog.CountryListDialog) obj2, i, obj);
                break;
            // Index 1 passes a MutableLiveData rather than a dialog, so this handler runs without
            // any dialog instance.
            case 1:
                ChatRoomDailyDialog.parseExpResponse((MutableLiveData) obj2, i, obj);
                break;
            default:
                ChatroomManageDialog.onBlockListLoaded((ChatroomManageDialog) obj2, i, obj);
                break;
        }
    }
}
