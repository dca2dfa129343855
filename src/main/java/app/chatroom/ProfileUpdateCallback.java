/*
 * Update callback whose three untyped slots are cast according to type. Type 0 treats them as a
 * List, an ArrayList and a callback for RoomDataManager.resolveUsers. Any other type treats them
 * as a UserProfileDialog, a Button and a String for onBlockStatusResult. Both branches pass the
 * code and object through unchanged.
 */
package app.chatroom;

import android.widget.Button;

import common.customview.UserProfileDialog;

import java.util.ArrayList;
import java.util.List;

import callback.UpdateCallback;

public final class ProfileUpdateCallback implements UpdateCallback {

    public final int type;

    public final Object data1;
    public final Object data2;
    public final Object data3;

    /**
     * data1 to data3 must be supplied in the order that the chosen type's branch expects, or the
     * casts in onUpdate throw ClassCastException.
     */
    public ProfileUpdateCallback(Object data1, Object data2, Object data3, int type) {
        this.type = type;
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        switch (type) {
            default:
                UserProfileDialog.onBlockStatusResult((UserProfileDialog) data1, (Button) data2, (String) data3, code, obj);
                return;
            case 0:
                List list = (List) data1;
                ArrayList arrayList = (ArrayList) data2;
                UpdateCallback callback = (UpdateCallback) data3;
                RoomDataManager.resolveUsers(list, arrayList, callback, code, obj);
        }
    }
}
