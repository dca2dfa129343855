/*
 * Reacts to the choice of a deletion reason by opening a second dialog. The chosen index picks the
 * explanation text and the negative button's label. The dialog holds an input field that is handed
 * to the delete button's listener, and the index itself goes to the negative button's listener.
 */
package com.velbetro.sayhi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import live.alohanow.R;

public final class ReasonDialogListener implements DialogInterface.OnClickListener {
    public ReasonDialogListener(FragmentActivity activity) {
        this.activity = activity;
    }

    public final FragmentActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Indices 0, 1, 2 and 4 all use the shared explanation with a back button; 3 gets its own
        // explanation with a feedback button.
        String explain;
        String negText;
        switch (which) {
            case 0: {
                explain = activity.getString(R.string.delete_account_reason1_2_explain);
                negText = activity.getString(R.string.return_back);
                break;
            }
            case 1: {
                explain = activity.getString(R.string.delete_account_reason1_2_explain);
                negText = activity.getString(R.string.return_back);
                break;
            }
            case 2: {
                explain = activity.getString(R.string.delete_account_reason1_2_explain);
                negText = activity.getString(R.string.return_back);
                break;
            }
            case 3: {
                explain = activity.getString(R.string.delete_account_reason4_explain);
                negText = activity.getString(R.string.feedback);
                break;
            }
            case 4: {
                explain = activity.getString(R.string.delete_account_reason1_2_explain);
                negText = activity.getString(R.string.return_back);
                break;
            }
            // Any other index shows no explanation, only the input field, with a feedback button.
            default: {
                explain = "";
                negText = activity.getString(R.string.feedback);
                break;
            }
        }
        // Inflated without a parent because the dialog attaches it through setView.
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_account, null);
        TextView tv = view.findViewById(R.id.tv_title);
        tv.setText(explain);

        EditText et = view.findViewById(R.id.et);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The delete button's listener is given the input field itself, not its current text,
        // which is still empty when the dialog is built.
        builder.setTitle(R.string.delete_account)
                .setView(view)
                .setPositiveButton(R.string.delete_account, new ReasonSubmitListener(et, activity))
                .setNegativeButton(negText, new ExitOnClickListener(which, activity));
        builder.create().show();
    }
}
