package common.customview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The second object is a BonusVH for index 0 and an AlertDialog for every other index.
 */
public final class BonusItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsAlertDialog;

    public BonusItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsAlertDialog = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsAlertDialog;
        Object obj2 = this.target;
        // Both objects are cast only when the click arrives, so a wrong pairing goes unnoticed
        // until then.
        switch (i) {
            case 0:
                ((ChatRoomDailyDialog.BonusAdapter) obj2).onItemClicked((ChatRoomDailyDialog.BonusVH) obj, view);
                break;
            default:
                ChatroomManageDialog.onEffectClicked((ChatroomManageDialog) obj2, (AlertDialog) obj, view);
                break;
        }
    }
}
