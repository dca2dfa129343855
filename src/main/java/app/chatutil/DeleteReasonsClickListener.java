/*
 * When a button of the dialog it is attached to is clicked, opens a second dialog listing six
 * account-deletion reasons read from string resources. ReasonDialogListener receives the chosen
 * item. The clicked index and the first dialog are ignored.
 */
package app.chatutil;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ReasonDialogListener;
import com.velbetro.sayhi.SettingsAccountNewActivity;

import common.customview.CustomAlertBuilder;

import live.alohanow.R;

public final class DeleteReasonsClickListener implements DialogInterface.OnClickListener {

    public final FragmentActivity activity;

    public DeleteReasonsClickListener(FragmentActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        final int code = SettingsAccountNewActivity.DEFAULT_CODE;

        // This order sets the index that ReasonDialogListener receives: reason1 is item 0 and
        // reason6 is item 5.
        final String[] reasons = new String[]{
                activity.getString(R.string.delete_account_reason1),
                activity.getString(R.string.delete_account_reason2),
                activity.getString(R.string.delete_account_reason3),
                activity.getString(R.string.delete_account_reason4),
                activity.getString(R.string.delete_account_reason5),
                activity.getString(R.string.delete_account_reason6)
        };

        new CustomAlertBuilder(activity, 1, true)
                .setTitle(R.string.title_select_action)
                .setItems(reasons, new ReasonDialogListener(activity))
                .show();
    }
}
