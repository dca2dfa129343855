/*
 * Forwards a click to a bonus-list item handler or to a manage-dialog effect handler, chosen by
 * the index given at construction.
 */
package common.customview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class BonusItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsAlertDialog;

    public BonusItemClickListener(int index, Object target, Object targetAsAlertDialog) {
        this.index = index;
        this.target = target;
        this.targetAsAlertDialog = targetAsAlertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                ((ChatRoomDailyDialog.BonusAdapter) this.target).onItemClicked((ChatRoomDailyDialog.BonusVH) this.targetAsAlertDialog, view);
                break;
            // Every index except 0 lands here. The second field holds an AlertDialog in this
            // branch, but a BonusVH for index 0.
            default:
                ChatroomManageDialog.onEffectClicked((ChatroomManageDialog) this.target, (AlertDialog) this.targetAsAlertDialog, view);
                break;
        }
    }
}
