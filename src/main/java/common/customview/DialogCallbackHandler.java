package common.customview;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.DialogFragment;

/**
 * One instance serves both interfaces. The dialog is cast per call: it must be a
 * RoomRankListDialog when onFragmentResult is called and a BlockUserListDialog when onItemClick is called.
 */
public final class DialogCallbackHandler implements FragmentResultListener, BlockUserListDialog.OnItemClickListener {

    public final DialogFragment dialog;

    public DialogCallbackHandler(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // The arguments are reordered here, with the string passed before the bundle.
        RoomRankListDialog.dispatchFragmentResult((RoomRankListDialog) this.dialog, requestKey, bundle);
    }

    @Override
    public final void onItemClick(String[] user) {
        ((BlockUserListDialog) this.dialog).showUnblockConfirmDialog(user);
    }
}
