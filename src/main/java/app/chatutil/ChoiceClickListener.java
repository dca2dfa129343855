/*
 * Handles a dialog choice in one of two roles fixed at construction. Mode 0 passes the clicked
 * item index to ChatActivity.onMediaSelected. Any other mode deletes the chat history, shows a
 * toast and sets result code 168.
 */
package app.chatutil;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;

import app.billing.AppUtils;

import live.alohanow.R;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

    public final int which;
    public final FragmentActivity activity;

    public ChoiceClickListener(int which, FragmentActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Switches on the stored field, not on the which parameter. The parameter is only the
        // clicked index, and only mode 0 uses it.
        switch (this.which) {
            case 0: {
                // Mode 0 needs the activity to be a ChatActivity, or this cast throws
                // ClassCastException.
                ChatActivity.onMediaSelected((ChatActivity) activity, which);
            } break;
            default: {
                ChatHelper.deleteHistory(activity, null);
                AppUtils.showShortToast(R.string.history_cleared, activity);
                activity.setResult(168);
                break;
            }
        }
    }


}
