package common.customview;

import android.os.Bundle;

import androidx.fragment.app.f0;
import androidx.fragment.app.l_2;

/**
 * One instance serves both interfaces. The dialog is cast per call: it must be a
 * RoomRankListDialog when a is called and a BlockUserListDialog when onItemClick is called.
 */
public final class DialogCallbackHandler implements f0, BlockUserListDialog.OnItemClickListener {

    public final l_2 dialog;

    public DialogCallbackHandler(l_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void a(Bundle bundle, String str) {
        // The arguments are reordered here, with the string passed before the bundle.
        RoomRankListDialog.onFragmentResult((RoomRankListDialog) this.dialog, str, bundle);
    }

    @Override
    public final void onItemClick(String[] strArr) {
        BlockUserListDialog.showUnblockConfirm((BlockUserListDialog) this.dialog, strArr);
    }
}
